/*
 * Expands a mashup's configured common code requests into a single multiApi call and regroups the
 * results by organization. execute checks the input and passes it through the massageInput hook.
 * onExecute then sorts the ConfigurationCommonCode entries into hub, all-organization and
 * selected-organization lists, and appends one copy of the metadata's API element per request to a
 * MultiApi root, in that order. While doing so it records in indexOrgMap which call positions
 * belong to which organization. massageOutputFormat uses that map to file each returned
 * CommonCodeList either under the hub section or under its organization, so hub calls must be
 * appended first.
 */
package com.obbenor.sfs.core.commoncode;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;

public class SFSGetConfigCommonCodeMashup implements ISCUIMashup {

	private final YFCLogCategory logger = YFCLogCategory.instance(SFSGetConfigCommonCodeMashup.class);
	private static String MULTIAPI_CALL_API_NAME = "multiApi";


	public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext) {

		// A null input passes this check and reaches onExecute as a null element, where it is
		// replaced by an empty MultiApi root.
		if (input != null && !(input instanceof Element)) {

			SCUIMashupException mashupException = new SCUIMashupException(
					"Input to a XAPI Mashup should be of type Element.");
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SCUIXAPIMashup: Input to a XAPI Mashup should be of type Element "
						+ SCUIUtils.getExceptionAsString(mashupException));
				logger.error("SCUIXAPIMashup: Throwing Exception");
			}
			throw mashupException;
		}

		Element inputEl = (Element) input;
		if (logger.isDebugEnabled()) {
			logger.debug("SCUIXAPIMashup: Invoking XAPI with input "
					+ SCXmlUtil.getString(inputEl));
		}

		// massageInput and massageOutput return their argument unchanged here, so the result is
		// exactly what onExecute builds.
		inputEl = massageInput(inputEl, mashupMetaData, uiContext);

		Element outEl = onExecute(inputEl, mashupMetaData, uiContext);

		if (logger.isDebugEnabled()) {
			logger.debug("SCUIXAPIMashup: XAPI output "
					+ SCXmlUtil.getString(outEl));
		}
		outEl = massageOutput(outEl, mashupMetaData, uiContext);
		return outEl;
	}

	private final Element onExecute(Element inputEl,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		ArrayList<Element> hubCommonCodeList = new ArrayList<Element>();
		ArrayList<Element> allEntCommonCodeList = new ArrayList<Element>();
		ArrayList<Element> selectedEntCommonCodeList = new ArrayList<Element>();

		YFCElement multiApiTemplateEl = YFCDocument.createDocument("MultiApi").getDocumentElement();
		// onExecute sends its requests through this single multiApi call and does not use
		// getAPICall. The call's template is a bare MultiApi element.
		APICall apiCall = new APICall(MULTIAPI_CALL_API_NAME, null, multiApiTemplateEl, null, null, false, false);

		try {

			// An input whose root is not MultiApi is discarded, not wrapped, so any content it had
			// does not reach the call.
			if (SCUIUtils.isVoid(inputEl) || !SCUIUtils.equals(inputEl.getNodeName(), "MultiApi")) {
				inputEl = SCXmlUtil.createDocument("MultiApi").getDocumentElement();
			}

			// The metadata's API element is a template that is copied once per request; it is
			// never imported itself.
			Element mashupApiEl = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");

			HashMap<Integer, String> indexOrgMap = new HashMap<>();
			populateCommonCodeListInputList(inputEl, mashupMetaData, uiContext, hubCommonCodeList, allEntCommonCodeList,
					selectedEntCommonCodeList);

			inputEl.setAttribute("considerIgnoreOrderingForChild", "Y");

			int totalInputLength = 0;
			// Hub calls take positions 0 to hubSize-1, and no entry for them goes into
			// indexOrgMap. Example: 2 hub codes, 1 ALL code with 3 organizations and 1 selected
			// code give hub positions 0-1, organization positions 2-4 and the selected call at 5.
			createInputForHubCommonCodeList(hubCommonCodeList, inputEl, mashupApiEl, uiContext);
			totalInputLength = hubCommonCodeList.size();

			createInputForAllEntCommonCodeList(allEntCommonCodeList, inputEl, mashupApiEl, indexOrgMap,
					totalInputLength, uiContext);
			// every enterprise call added so far has one entry in indexOrgMap
			totalInputLength = hubCommonCodeList.size() + indexOrgMap.size();

			// totalInputLength is passed by value, which is why the caller recomputes it from the
			// map size before this call rather than reading it back.
			createInputForSelEntCommonCodeList(selectedEntCommonCodeList, inputEl, mashupApiEl, indexOrgMap,
					totalInputLength, uiContext);

			if (logger.isTimerEnabled()) {
				logger.beginTimer("SCUIXAPIMashup: onExecute");
			}
			String endpoint = SCUIXAPIMashupUtils.getEndpoint(mashupMetaData);

			YFCElement retEl = null;
			YFCElement yfcInputEl = SCUIPlatformUtils.getYFCElementFor(inputEl);
			if (!SCUIUtils.isVoid(endpoint)) {
				retEl = SCUIPlatformUtils.invokeXAPI(apiCall, yfcInputEl, uiContext, endpoint);
			} else {
				retEl = SCUIPlatformUtils.invokeXAPI(apiCall, yfcInputEl, uiContext);
			}

			// A null result skips massageOutputFormat, so execute returns null.
			if (retEl == null) {
				return null;
			}

			return massageOutputFormat((Element) retEl.getDOMNode(), mashupMetaData, uiContext, indexOrgMap);
		} catch (APIManager.XMLExceptionWrapper e) {
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SCUIXAPIMashup: APIException occurred "
						+ SCUIUtils.getExceptionAsString(e));
				logger.error("SCUIXAPIMashup: Throwing Exception");
			}

			// The exception is swallowed only when the call object reports that exceptions are
			// ignored; otherwise it propagates to the caller of execute.
			if (apiCall.hasIgnoreException()) {
				return null;
			}
			throw e; // by default throw Exception.
		} finally {
			if (logger.isTimerEnabled()) {
				logger.endTimer("SCUIXAPIMashup: onExecute");
			}
		}
	}


	private void createInputForHubCommonCodeList(ArrayList<Element> hubCommonCodeList,
			Element inputEl, Element mashupApiEl, SCUIContext uiContext) {

		for (int j = 0; j < hubCommonCodeList.size(); j++) {

			// Copying the template gives each request its own API element, so each Input child
			// receives exactly one common code.
			Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
			Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");
			Element inputCommonCodeElem = hubCommonCodeList.get(j);

			inputCommonCodeElem = SFSUtils.resolveDynamicBinding(inputCommonCodeElem, uiContext);

			SCXmlUtil.importElement(mashupInputEl, inputCommonCodeElem);
			SCXmlUtil.importElement(inputEl, apiElem);
		}
	}


	private void createInputForAllEntCommonCodeList(
			ArrayList<Element> allEntCommonCodeList, Element inputEl,
			Element mashupApiEl, HashMap<Integer, String> indexOrgMap, int totalInputLength, SCUIContext uiContext) {

		// The user's organization list is fetched again for every ALL entry. Each entry produces
		// one call per organization, so 2 entries and 3 organizations give 6 calls.
		for (int j = 0; j < allEntCommonCodeList.size(); j++) {

			Element orgListElem = SFSUserOrgListHelper.getUserOrgList(uiContext);
			ArrayList<Element> orgList = 
					SCXmlUtil.getChildren(orgListElem, "Organization");

			Element inputCommonCodeElem = allEntCommonCodeList.get(j);

			for (int k = 0; k < orgList.size(); k++) {

				Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
				Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");
				Element orgElem = orgList.get(k);
				String orgCode = orgElem.getAttribute("OrganizationCode");

				inputCommonCodeElem = SFSUtils.resolveDynamicBinding(inputCommonCodeElem, uiContext);

				// The common code is copied per organization so that setting
				// CallingOrganizationCode does not overwrite the value on the shared metadata
				// element used by the other organizations.
				Element inputCommonCodeElemForOrg = SCXmlUtil.getCopy(inputCommonCodeElem);
				inputCommonCodeElemForOrg.setAttribute("CallingOrganizationCode", orgCode);

				SCXmlUtil.importElement(mashupInputEl, inputCommonCodeElemForOrg);
				SCXmlUtil.importElement(inputEl, apiElem);

				// Keys keep counting up across entries, so the same organization code can appear
				// under several positions. massageOutputFormat later groups those positions under
				// that one code.
				indexOrgMap.put(totalInputLength, orgCode);
				totalInputLength++;
			}
		}
	}


	private void createInputForSelEntCommonCodeList(
			ArrayList<Element> selectedEntCommonCodeList, Element inputEl,
			Element mashupApiEl, HashMap<Integer, String> indexOrgMap, int totalInputLength, SCUIContext uiContext) {

		for (int j = 0; j < selectedEntCommonCodeList.size(); j++) {

			Element inputCommonCodeElem = selectedEntCommonCodeList.get(j);
			Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
			Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");

			// The organization comes from the context's current selection, not from the entry's
			// CallingOrganizationCode attribute.
			String orgCode = SFSUserOrgListHelper.getSelectedOrganizationCode(uiContext);
			inputCommonCodeElem = SFSUtils.resolveDynamicBinding(inputCommonCodeElem, uiContext);

			Element inputCommonCodeElemForOrg = SCXmlUtil.getCopy(inputCommonCodeElem);
			// As in the all-organization case, the copy keeps the metadata element unchanged
			// between calls.
			inputCommonCodeElemForOrg.setAttribute("CallingOrganizationCode", orgCode);

			SCXmlUtil.importElement(mashupInputEl, inputCommonCodeElemForOrg);
			SCXmlUtil.importElement(inputEl, apiElem);

			indexOrgMap.put(totalInputLength, orgCode);
			totalInputLength++;
		}
	}


	/**
	 * This method populates the common code lists for the different common code types,
	 * i.e. HubData and Enterprise. The Enterprise data has 2 sub types: ALL org
	 * codes and the selected org code.
	 */
	public void populateCommonCodeListInputList(Element ruleListInput, SCUIMashupMetaData mashupMetaData,
			SCUIContext uiContext, ArrayList<Element> hubCommonCodeList, ArrayList<Element> allEntCommonCodeList,
			ArrayList<Element> selectedEntCommonCode) {


		Element commonCodeListElem = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(),
				"ConfigurationCommonCodeList");
		ArrayList<Element> configCommonCodeList = SCXmlUtil.getChildren(commonCodeListElem, "ConfigurationCommonCode");

		for (int i = 0; i < configCommonCodeList.size(); i++) {

			Element configCommonCode = configCommonCodeList.get(i);
			String type = configCommonCode.getAttribute("Type");

			// Entries whose Type is neither HubData nor Enterprise are skipped and produce no
			// call. For Enterprise, any CallingOrganizationCode other than exactly ALL, including
			// an empty one, goes to the selected-organization list.
			if (SCUIUtils.equals(type, "HubData")) {

				populateInputList(configCommonCode, hubCommonCodeList);

			} else if (SCUIUtils.equals(type, "Enterprise")) {

				String callingOrg = configCommonCode.getAttribute("CallingOrganizationCode");
				if (SCUIUtils.equals(callingOrg, "ALL")) {

					populateInputList(configCommonCode, allEntCommonCodeList);
				} else {

					populateInputList(configCommonCode, selectedEntCommonCode);
				}
			}

		}
	}


	public void populateInputList(Element configCommonCodeList, 
			ArrayList<Element> inputList) {

		// The metadata's own CommonCode elements are appended in document order without copying,
		// so the lists hold references into the mashup metadata.
		ArrayList<Element> CommonCodeList = SCXmlUtil.getChildren(configCommonCodeList, "CommonCode");


		int size = CommonCodeList.size();
		for (int i = 0; i < size; i++) {

			inputList.add(CommonCodeList.get(i));

		}


	}


	public ArrayList<Element> getMultiAPIHubCommonCodeListInput(Element ruleListInput,
			SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, boolean isCachable) {

		// Returns the CommonCodeList children of ConfigurationCommonCodeList, which is a different
		// child name from the CommonCode elements that populateInputList collects.
		Element commonCodeListElem = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(),
				"ConfigurationCommonCodeList");
		String cachable = commonCodeListElem.getAttribute("UICachable");
		if (!SCUIUtils.isVoid(cachable)) {
			isCachable = !SCUIUtils.isTrue(cachable);
		}
		ArrayList<Element> CommonCodeList = SCXmlUtil.getChildren(commonCodeListElem, "CommonCodeList");


		return CommonCodeList;

	}

	/**
	 * This method returns the {@link APICall} that will be executed. Extending
	 * classes can choose to modify the APICall that will be executed via this
	 * method call
	 */
	protected APICall getAPICall(SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Metadata without an API child fails here with a mashup exception rather than producing
		// an empty call.
		Element apiEl = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");

		if (apiEl == null) {
			throw new SCUIMashupException("NO XAPI Element is found inside metadata for XAPI mashup.");
		}

		YFCElement yfcAPICallEl = SCUIPlatformUtils.getYFCElementFor(apiEl);
		return new APICall(yfcAPICallEl);
	}

	/**
	 * Hook called by execute before onExecute; subclasses can override it to alter the input
	 * element.
	 */
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	/**
	 * Hook called by execute on onExecute's result, including a null result.
	 */
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}

	/**
	 * Composes the output format as follows:
	 * <CommonCodeLists>
	 * 	<HubCommonCodeList>
	 * 		<CommonCodeList>
	 * 	</HubCommonCodeList>
	 * 	<OrganizationCommonCodeList>
	 * 		<OrganizationCommonCode>
	 * 			<CommonCodeList>
	 * 		</OrganizationCommonCode>
	 * 	</OrganizationCommonCodeList>
	 * </CommonCodeLists>
	 * @param indexOrgMap - maps the API index to the corresponding calling org code
	 */
	public Element massageOutputFormat(Element outPutElement, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext,
			HashMap<Integer, String> indexOrgMap) {

		HashMap<String, ArrayList<Element>> orgCodeMap = new HashMap<>();
		ArrayList<Element> hubLevelCommonCodeList = new ArrayList<>();
		Element commonCodeListListElem = SCXmlUtil.createDocument("CommonCodeLists").getDocumentElement();

		if (!SCUIUtils.isVoid(outPutElement)) {

			ArrayList<Element> apiList = SCXmlUtil.getChildren(outPutElement, "API");
			if (!SCUIUtils.isVoid(apiList)) {
				int length = apiList.size();
				ArrayList<Element> orgCommonCodeList = new ArrayList<>();
				for (int i = 0; i < length; i++) {

					Element apiElem = apiList.get(i);
					Element outputElem = SCXmlUtil.getChildElement(apiElem, "Output");
					Element commonCodeListElem = SCXmlUtil.getChildElement(outputElem, "CommonCodeList");

					// Position i in the output is matched to position i in the request. This
					// relies on the API elements coming back in the order they were appended, and
					// every position not in the map is treated as hub data.
					if (indexOrgMap.containsKey(i)) {

						String orgCode = indexOrgMap.get(i);
						if (orgCodeMap.containsKey(orgCode)) {

							// Adding to the list already in the map is enough; the map holds that
							// same list object, so nothing needs to be put back.
							orgCommonCodeList = orgCodeMap.get(orgCode);
							orgCommonCodeList.add(commonCodeListElem);
						} else {

							orgCommonCodeList = new ArrayList<>();
							orgCommonCodeList.add(commonCodeListElem);
							orgCodeMap.put(orgCode, orgCommonCodeList);
						}
					} else {

						hubLevelCommonCodeList.add(commonCodeListElem);
					}
				}
			}

		}

		Set<String> orgSet = orgCodeMap.keySet();
		Iterator<String> itr = orgSet.iterator();

		// The hub section is emitted only when at least one hub result exists, while
		// OrganizationCommonCodeList below is always created, even when empty.
		if (!hubLevelCommonCodeList.isEmpty()) {
			Element hubCommonCodeListElement = SCXmlUtil.createChild(commonCodeListListElem, "HubCommonCodeList");
			for (int i = 0; i < hubLevelCommonCodeList.size(); i++) {
				SCXmlUtil.importElement(hubCommonCodeListElement, hubLevelCommonCodeList.get(i));
			}
		}
		Element orgCommonCodeListElement = SCXmlUtil.createChild(commonCodeListListElem,
				"OrganizationCommonCodeList");
		// The loop runs exactly orgSet.size() times, so itr.next() never runs past the end.
		// Organization order follows HashMap key order, not the order in which the calls were
		// made.
		for (int j = 0; j < orgSet.size(); j++) {

			Element orgElement = SCXmlUtil.createChild(orgCommonCodeListElement, "OrganizationCommonCode");
			String orgCode = itr.next();
			orgElement.setAttribute("OrganizationCode", orgCode);
			ArrayList<Element> outputList = orgCodeMap.get(orgCode);
			for (int k = 0; k < outputList.size(); k++) {
				Element commonCodeListElem = outputList.get(k);
				// Within one organization, CommonCodeList elements keep the order of their call
				// positions.
				SCXmlUtil.importElement(orgElement, commonCodeListElem);
			}
		}

		return commonCodeListListElem;
	}
}
