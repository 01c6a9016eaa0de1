<%@ page contentType="text/plain;charset=UTF-8" %>
<% Object error = request.getAttribute("SCUI_EXCEPTION_ATTR"); %>
ERROR <%= error == null ? "" : error.getClass().getSimpleName() + ": " + ((Throwable) error).getMessage() %>
