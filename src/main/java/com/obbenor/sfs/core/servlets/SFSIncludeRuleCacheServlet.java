/*
 * Serves a JavaScript payload that first defines a client-side function,
 * sc.sfs.orgRuleCacheMergeUtil, and then adds one statement for each organization in the user's
 * list whose rules JSON is already in the UI local session. Each statement either starts
 * sc.cachedRules with that JSON or merges it into what is already there. Before building the
 * payload, processRequest makes sure the selected organization's rules are cached: on a miss it
 * invokes the sfs_getCacheRulesList mashup, converts the XML output to JSON and stores it. The key
 * is the mashup id followed by the organization code, the same shape SFSSessionCacheAction builds
 * when its organization cache flag is set.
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

public class SFSIncludeRuleCacheServlet extends SCUIBaseServlet {

	private static final long serialVersionUID = 841671712640827512L;
	
	private static final String TEXT_JAVASCRIPT = "text/javascript";
	/**
	 * Used only at debug level, when writing the response throws an IOException.
	 */
	private static YFCLogCategory cat=YFCLogCategory.instance(SFSIncludeRuleCacheServlet.class);
@Override
	public void processRequest(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException {
		try{
			SCUIContext uictx = SCUIContextHelper.getUIContext(request,response);		
			SCUILocalSession session = uictx.getLocalSession();
			String selectedOrg = SFSUserOrgListHelper.getSelectedOrganizationCode(uictx);
			// With an organization code of ORG1, the key is "sfs_getCacheRulesListORG1"; the loop
			// below rebuilds keys the same way to find each organization's entry.
			String sessionKey = "sfs_getCacheRulesList"+selectedOrg;
			String jsonString = (String) session.getAttribute(sessionKey);
			// The mashup runs with null input only on a miss, so later requests in the same
			// session reuse the stored string until that attribute is replaced.
			if(SCUIUtils.isVoid(jsonString)){
				Element outputElem= (Element) SCUIMashupHelper.invokeMashup("sfs_getCacheRulesList", null, uictx);
				jsonString = SFSJSONUtils.getJSONFromXML(outputElem, uictx);
				session.setAttribute(sessionKey, jsonString);
			}
			
			Element orgListElem = SFSUserOrgListHelper.getUserOrgList(uictx);
			ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem, "Organization");;
			StringBuffer sb = new StringBuffer();
			if(!SCUIUtils.isVoid(orgList)){
				int length = orgList.size();
				for(int i=0; i<length; i++){
					Element orgElem = orgList.get(i);
					String organizationCode = orgElem.getAttribute("OrganizationCode");
					String orgSessionKey = "sfs_getCacheRulesList"+organizationCode;
					String orgJsonString = (String) session.getAttribute(orgSessionKey);
					// Organizations whose rules were never cached in this session add nothing, so
					// only those cached earlier reach the client.
					if(!SCUIUtils.isVoid(orgJsonString)){
						updateJsonString(sb, orgJsonString);
					}

			    }
				
			}		
			
			// The selected organization's rules reach the response only through the loop above,
			// when that organization is in the user's list.
			String method = getCacheRuleMergeMethod();
		    response.setContentType(TEXT_JAVASCRIPT);	
	        response.getWriter().write(method +sb.toString());
		}catch(IOException e){
			if(cat.isDebugEnabled()){
				cat.debug("SCUIIncludeMenuServlet: exception while writing to response",e);
			}
		}		
	}

	private void updateJsonString(StringBuffer jsonSB, String jsonString)
	{
		// With organizations A and B cached, A's statement finds sc.cachedRules unset and assigns
		// A's JSON; B's statement then calls the merge function with sc.cachedRules and B's JSON.
		String json = " if(!sc.cachedRules){sc.cachedRules ={}; sc.cachedRules = "+jsonString+";}else{sc.sfs.orgRuleCacheMergeUtil(sc.cachedRules,"+jsonString+")}";
		jsonSB.append(json);
		
	}
	
	
	
	/**
	 * The generated function reads RulesList.OrganizationRuleList.OrganizationRule from both
	 * objects and returns early if either is missing. It takes the first element when the new
	 * value is an array and pushes it onto the old array only when no entry there has the same
	 * OrganizationCode.
	 */
	private String getCacheRuleMergeMethod(){
		StringBuffer script = new StringBuffer("\n Ext.ns(\"sc.sfs\");");
		
		script.append("\n sc.sfs.orgRuleCacheMergeUtil = function(obj, newObj ){\n");
		script.append("var oldArray = sc.plat.DataUtils.extractData(obj,\"RulesList.OrganizationRuleList.OrganizationRule\");\n");
		script.append("var isAlreadyPresent = false;");
		script.append("var newArray = sc.plat.DataUtils.extractData(newObj,\"RulesList.OrganizationRuleList.OrganizationRule\");\n");
		script.append("if(!oldArray) return;\n");
		script.append("if(!newArray) return;\n");
		script.append("var newObj= newArray;");
		// Only the first rule entry of the incoming object takes part in the match and the push;
		// any further entries are ignored.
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
