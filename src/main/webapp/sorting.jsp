<%@ page contentType="text/plain;charset=UTF-8" import="org.w3c.dom.Element,com.obbenor.sfs.core.utils.SFSJSONUtils,com.obbenor.ui.web.framework.context.SCUIContext,com.obbenor.ui.web.framework.helpers.SCUIMashupHelper,com.obbenor.ui.web.framework.utils.SCUIContextHelper" %><%
	SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
	Element sorting = (Element) SCUIMashupHelper.invokeMashup("getSortingMetaData", request.getParameter("file"), uiContext);
	out.print(sorting == null ? "" : SFSJSONUtils.getJSONFromXML(sorting, uiContext));
%>
