<%@ page contentType="text/html;charset=UTF-8" %><%
	// Launch page of the configurator: keeps the order line being configured for SFSItemConfiguratorHandler.
	session.setAttribute("inputObj", request.getParameter("orderLine"));
%>
<html><body><form method="post" action="<%= request.getContextPath() %>/sfs/item/configure">
<input type="hidden" name="SCUICSRFToken" value="<%= session.getAttribute("SCUICSRFToken") %>"/>
<textarea name="ConfigXML"></textarea><input type="submit"/>
</form></body></html>
