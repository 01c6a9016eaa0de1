<%@ page contentType="text/html;charset=UTF-8" import="com.obbenor.sfs.helpers.SFSUserOrgListHelper,com.obbenor.sfs.core.utils.SFSJSONUtils,org.w3c.dom.Element" %>
<%@ taglib uri="/sfs-tags" prefix="sfs" %>
<html>
<head>
<sfs:includeCacheRule/>
<sfs:includeCommonCodeCache/>
</head>
<body>
<div id="sfsNavPanel" class="<%= "Y".equals(session.getAttribute("SfsHideNaviPanel")) ? "hidden" : "shown" %>"></div>
<div id="sfsNs"><%= request.getAttribute("sfsNs") %></div>
<div id="sfsAction"><%= request.getAttribute("sfsAction") %></div>
<script type="text/javascript">
var sfsUserOrgList = <%= SFSUserOrgListHelper.getUserOrgListJSON(request, response) %>;
var sfsSelectedOrg = <%= SFSUserOrgListHelper.getSelectedOrgJson(request, response) %>;
var sfsUserOrg = <%= SFSUserOrgListHelper.getUserOrgJson(request, response) %>;
var sfsDocumentTypes = <%= SFSJSONUtils.getJSONFromXML(request, response, (Element) session.getAttribute("SFSDocumentTypes")) %>;
</script>
</body>
</html>
