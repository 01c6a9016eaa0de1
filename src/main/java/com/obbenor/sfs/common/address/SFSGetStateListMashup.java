/*
 * Mashup that returns the state-level regions for the country named by the "sCountry" request
 * parameter, within the user's selected organization. It first reads a rule value through the
 * "sfsgetruledetails" mashup; when that value is empty, nothing else happens and null is returned.
 * Otherwise it resolves the country's region key through "sfsgetregionlist", then fetches the
 * states under that key, using the rule value as the region schema key. Both the country key and
 * the state list are cached in the HTTP session, so later calls in the same session skip those
 * mashups.
 */
package com.obbenor.sfs.common.address;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SFSGetStateListMashup implements ISCUIMashup {

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {
		Element stateRegionList = null;
		String sOrgCode = SFSUserOrgListHelper
				.getSelectedOrganizationCode(uiContext);
		// When the parameter is absent this is null, and string concatenation then puts "null"
		// into the cache key.
		String sCountryCode = uiContext.getRequest().getParameter("sCountry");

		// step 1 - get the rule value
		Element rulesElem = SCXmlUtil.createDocument("Rules")
				.getDocumentElement();
		SCXmlUtil.setAttribute(rulesElem, "RuleSetFieldName",
				"YCD_STATE_DROP_DOWN_REGION_SCHEMA");
		SCXmlUtil.setAttribute(rulesElem, "OrganizationCode", sOrgCode);

		Element outputElem = (Element) SCUIMashupHelper.invokeMashup(
				"sfsgetruledetails", rulesElem, uiContext);

		String sRuleValue = SCXmlUtil.getAttribute(outputElem, "RuleSetValue");

		// step 2 - get the state list
		if (!SCUIUtils.isVoid(sRuleValue)) { // rule value is not empty
			// step 1 - get the parent region key
			String sParentRegionKey = "";
			// The key joins country and organization codes with no separator, e.g. country "US"
			// and organization "X1" give "CountryRegionKeys/USX1".
			if (hasCachedObject("CountryRegionKeys/" + sCountryCode + sOrgCode,
					uiContext)) {
				sParentRegionKey = (String) uiContext.getSession().getAttribute(
						"CountryRegionKeys/" + sCountryCode + sOrgCode);
			} else {
				Element countryRegionInput = getCountryRegionListInput(
						sOrgCode, sCountryCode);
				Element countryRegionOutput = (Element) SCUIMashupHelper
						.invokeMashup("sfsgetregionlist", countryRegionInput,
								uiContext);
				Element eRegionSchema = SCXmlUtil.getChildElement(
						countryRegionOutput, "RegionSchema");

				if (!SCUIUtils.isVoid(eRegionSchema)) {
					ArrayList<Element> regions = SCXmlUtil.getElements(
							eRegionSchema, "Region");
					// Only a single matching region is used; zero or several leave the key empty,
					// so no state list is fetched and null is returned.
					if (regions.size() == 1)
						sParentRegionKey = regions.get(0).getAttribute(
								"RegionKey");

					// An empty key is not cached, so the country lookup repeats on the next call.
					if (!SCUIUtils.isVoid(sParentRegionKey))
						uiContext.getSession().setAttribute(
								"CountryRegionKeys/" + sCountryCode + sOrgCode,
								sParentRegionKey);

				}
			}
			if (!SCUIUtils.isVoid(sParentRegionKey)) {
				// The state-list cache is keyed by region key alone, not by organization or rule
				// value, so a later call with the same key reuses the stored list.
				if (hasCachedObject("StateList/" + sParentRegionKey, uiContext))
					stateRegionList = (Element) uiContext.getSession()
							.getAttribute("StateList/" + sParentRegionKey);
				else {
					Element stateRegionInput = getStateRegionListInput(
							sOrgCode, sParentRegionKey, sRuleValue);
					stateRegionList = (Element) SCUIMashupHelper.invokeMashup(
							"sfsgetregionlist", stateRegionInput, uiContext);

					uiContext.getSession().setAttribute(
							"StateList/" + sParentRegionKey, stateRegionList);

				}
			}
		}
		return stateRegionList;
	}

	/**
	 * A cached entry counts only if SCUIUtils.isVoid rejects it, so a stored value that isVoid
	 * treats as empty is fetched again.
	 */
	private boolean hasCachedObject(String sKey, SCUIContext uiContext) {
		Object cachedValue = uiContext.getSession().getAttribute(sKey);
		if (SCUIUtils.isVoid(cachedValue))
			return false;
		else
			return true;

	}

	/**
	 * Query for the country-level region whose name is the country code.
	 */
	private Element getCountryRegionListInput(String sOrgCode,
			String sCountryCode) {
		Element regionElem = SCXmlUtil.createDocument("Region")
				.getDocumentElement();
		SCXmlUtil.setAttribute(regionElem, "OrganizationCode", sOrgCode);
		SCXmlUtil.setAttribute(regionElem, "RegionLevelName", "Country");
		SCXmlUtil.setAttribute(regionElem, "RegionName", sCountryCode);
		return regionElem;

	}

	/**
	 * Query for the state-level children of the country region, restricted to the schema named by
	 * the rule value.
	 */
	private Element getStateRegionListInput(String sOrgCode,
			String sParentRegionKey, String sRuleValue) {
		Element regionElem = SCXmlUtil.createDocument("Region")
				.getDocumentElement();
		SCXmlUtil.setAttribute(regionElem, "OrganizationCode", sOrgCode);
		SCXmlUtil.setAttribute(regionElem, "RegionLevelName", "State");
		SCXmlUtil.setAttribute(regionElem, "ParentRegionKey", sParentRegionKey);
		SCXmlUtil.setAttribute(regionElem, "RegionSchemaKey", sRuleValue);
		return regionElem;
	}
}
