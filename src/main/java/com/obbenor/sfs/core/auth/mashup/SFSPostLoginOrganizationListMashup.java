/*
 * Adds locale details to the organization list returned at login. massageOutput finds the
 * OrganizationList. For each Organization that has a LocaleCode, it fetches the matching Locale
 * through a second mashup and imports it into that organization element. A map that lives for one
 * call caches the lookups by code.
 */
package com.obbenor.sfs.core.auth.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SFSPostLoginOrganizationListMashup extends SCUIXAPIMashup {
	
	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		Element apiOutput = null;
		Map<String, Element> localeMap = new HashMap<String, Element>(); 
			
		// A void output comes back unchanged; otherwise the list is either the root element or a
		// direct child of it.
		if(SCUIUtils.isVoid(outEl))	return outEl;
		
		if(SCUIUtils.equals(outEl.getNodeName(), "OrganizationList")) {
			apiOutput = outEl;
		} else {
			apiOutput = SCXmlUtil.getChildElement(outEl, "OrganizationList");	
		}
		
		ArrayList<Element> orgList = SCXmlUtil.getChildren(apiOutput, "Organization");
		if(!SCUIUtils.isVoid(orgList)) {
			
			int length = orgList.size();
			for(int i =0; i < length; i++) {
				Element orgElem = orgList.get(i);
				String localeCode = orgElem.getAttribute("LocaleCode");
				if(!SCUIUtils.isVoid(localeCode)) {
					addDataFromLocaleElem(localeCode, orgElem, localeMap, uiContext);
				}
			}
		}
		
		return outEl;
	}
	
	
	
	private void addDataFromLocaleElem(String localeCode, Element orgElem, Map<String,Element> localeMap, SCUIContext uiContext) {
		
		Element localeElem = null;
		
		// Using containsKey keeps even a null lookup result cached, so three organizations with an
		// unknown code cost one mashup call, not three.
		if(localeMap.containsKey(localeCode)) {
			localeElem = localeMap.get(localeCode);
		} else {
			localeElem =getLocaleInfoForOrg(localeCode, uiContext);
			localeMap.put(localeCode, localeElem);
		}
		
		if(!SCUIUtils.isVoid(localeElem))  SCXmlUtil.importElement(orgElem, localeElem);			
		
	}
	
	private Element getLocaleInfoForOrg(String localeCode, SCUIContext uiContext) {
		
		Element localeElem = null;
		Element inputElem = SCXmlUtil.createDocument("Locale").getDocumentElement();
		inputElem.setAttribute("Localecode", localeCode);
		Element localeOutputElem = (Element) SCUIMashupHelper.invokeMashup("sfsPostLogin_getLocaleList", inputElem, uiContext);
		ArrayList<Element> localeList = SCXmlUtil.getChildren(localeOutputElem,"Locale");
		// Only the first Locale child is used; if there is none, null is returned and the
		// organization gets no locale data.
		if(!SCUIUtils.isVoid(localeList) && !localeList.isEmpty()){
			localeElem = localeList.get(0);
		}
		
		return localeElem;
	}
}
