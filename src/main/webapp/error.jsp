<%@ page contentType="text/plain;charset=UTF-8" import="com.opensymphony.xwork2.ActionContext" %>
<%
	Object error = request.getAttribute("SCUI_EXCEPTION_ATTR");
	if (error == null)
		error = ActionContext.getContext().getValueStack().findValue("exception");
%>
ERROR <%= error == null ? "" : error.getClass().getSimpleName() + ": " + ((Throwable) error).getMessage() %>
