<%@ page contentType="text/plain;charset=UTF-8" import="java.util.Collections,org.w3c.dom.Element,com.obbenor.sfs.core.utils.SFSJSONUtils,com.opensymphony.xwork2.ActionContext" %>result=<%= ActionContext.getContext().getActionInvocation().getResultCode() %>
<%
	for (String name : Collections.list(request.getAttributeNames())) {
		Object value = request.getAttribute(name);
		if (name.contains("."))
			continue;
		if (value instanceof Element)
			out.println(name + "=" + SFSJSONUtils.getJSONFromXML(request, response, (Element) value));
		else if (value instanceof String)
			out.println(name + "=" + value);
	}
%>
