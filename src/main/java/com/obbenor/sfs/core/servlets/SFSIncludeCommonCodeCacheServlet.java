/*
 * Builds and serves JavaScript that fills or merges a client-side cache of organization common
 * codes. For the selected organization it reuses a JSON string stored in the local session, or
 * invokes a mashup, converts the XML result to JSON and stores that string. It then walks the
 * user's organization list. For each organization whose JSON is already in the session, it emits a
 * statement that either initializes sc.cachedCommonCodes or merges into it. The output starts with
 * the definition of the merge function those statements call.
 */
package com.obbenor.sfs.core.servlets;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.utils.SFSJSONUtils;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.servlets.SCUIBaseServlet;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SFSIncludeCommonCodeCacheServlet extends SCUIBaseServlet {
	private static final long serialVersionUID = 7100715330750241669L;

	private static final String TEXT_JAVASCRIPT = "text/javascript";

	/**
	 * Used only to log an IOException at debug level.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(SFSIncludeCommonCodeCacheServlet.class);

	public void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
		try {
			SCUIContext uictx = SCUIContextHelper.getUIContext(request, response);
			SCUILocalSession session = uictx.getLocalSession();
			String selectedOrg = SFSUserOrgListHelper.getSelectedOrganizationCode(uictx);
			// Each organization gets its own session key, the mashup name plus its code, so the
			// mashup runs at most once per organization while the session holds the entry.
			String sessionKey = "sfs_getCacheCommonCodeList" + selectedOrg;
			String jsonString = (String) session.getAttribute(sessionKey);
			if (SCUIUtils.isVoid(jsonString)) {
				Element outputElem = (Element) SCUIMashupHelper.invokeMashup(
						"sfs_getCacheCommonCodeList", null, uictx);
				jsonString = SFSJSONUtils.getJSONFromXML(outputElem,uictx);
				session.setAttribute(sessionKey, jsonString);

			}

		
			
			// Only organizations already cached in this session contribute output, so
			// organizations never selected in the session are skipped.
			Element orgListElem = SFSUserOrgListHelper.getUserOrgList(uictx);
			ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem,"Organization");
			StringBuffer sb = new StringBuffer();
			if (!SCUIUtils.isVoid(orgList))
			{
				int length = orgList.size();
				for (int i = 0; i < length; i++) {
					Element orgElem = orgList.get(i);
					String organizationCode = orgElem
							.getAttribute("OrganizationCode");
					String orgSessionKey = "sfs_getCacheCommonCodeList"
							+ organizationCode;
					String orgJsonString = (String) session
							.getAttribute(orgSessionKey);
					if (!SCUIUtils.isVoid(orgJsonString)) {
						// The first cached organization in list order becomes the initial cache,
						// and later ones are merged into it.
						updateJsonString(sb, orgJsonString);
					}
				}
			}
			
			// The merge function definition is written before the statements that call it, so it
			// exists when the first merge runs.
			String method = getCacheCommonCodeMergeMethod();
			
			
			response.setContentType(TEXT_JAVASCRIPT);
			response.getWriter().write(method+sb.toString());
		
		} catch (IOException e) {
			if(cat.isDebugEnabled()) {
				cat.debug("SCUIIncludeMenuServlet: exception while writing to response", e);
			}
		}
	}
	
	private void updateJsonString(StringBuffer jsonSB, String jsonString) {
		// The JSON text is embedded directly as a JavaScript object literal. The first statement
		// assigns it, and every later one calls the merge function with it.
		String json = " if(!sc.cachedCommonCodes){sc.cachedCommonCodes ={}; sc.cachedCommonCodes = "+jsonString+";}else{sc.sfs.orgCodeCacheMergeUtil(sc.cachedCommonCodes,"+jsonString+")};";
		jsonSB.append(json);
	}
	
	/**
	 * The generated function appends the new organization's entry to the existing
	 * OrganizationCommonCode array only if no entry with the same OrganizationCode is already
	 * present. It returns early if either extraction is falsy.
	 */
	private String getCacheCommonCodeMergeMethod() {
		StringBuffer script = new StringBuffer("\n Ext.ns(\"sc.sfs\");");
		script.append("\n sc.sfs.orgCodeCacheMergeUtil = function(obj, newObj ){\n");
		script.append("var oldArray = sc.plat.DataUtils.extractData(obj," +
				"\"CommonCodeLists.OrganizationCommonCodeList.OrganizationCommonCode\");\n");
		script.append("var isAlreadyPresent = false;");
		script.append("var newArray = sc.plat.DataUtils.extractData(newObj," +
				"\"CommonCodeLists.OrganizationCommonCodeList.OrganizationCommonCode\");\n");
		script.append("if(!oldArray) return;\n");
		script.append("if(!newArray) return;\n");
		script.append("var newObj= newArray;");
		// When the new data holds an array, only its first element is merged.
		script.append(" if(Ext.isArray(newArray)){ newObj = newArray[0]};\n");
		script.append("var newOrgCode = newObj.OrganizationCode;\n");
		script.append("for(var i=0; i<oldArray.length; i++){\n");
		script.append(" var old = oldArray[i];\n");
		script.append(" var oldOrgCode = oldArray[i].OrganizationCode;\n");
		script.append(" if(oldOrgCode == newOrgCode){\n");
		script.append(" isAlreadyPresent = true; break;\n");
		script.append("}\n");
		script.append("}\n");
		script.append(" if(!isAlreadyPresent){\n");
		script.append(" oldArray.push(newObj);\n");
		script.append("}\n");
		script.append("};\n");
		return script.toString();
	}
	
	
	
}
