/*
 * Runs a single batched multiApi XAPI call that fetches configuration rules for the hub, for every
 * organization in the user's list, and for the selected organization, then regroups the replies by
 * organization. The rule inputs come from the ConfigurationRuleList in the mashup metadata.
 * populateRulesInputList sorts them into three lists. The three createInputFor methods then append
 * one copy of the mashup's API element per call, in hub, all-organization, then
 * selected-organization order, recording which API index belongs to which organization.
 * massageOutputFormat reads that index map back against the output's API children.
 */
package com.obbenor.sfs.core.rules;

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
import com.yantra.yfc.ui.backend.util.DynamicXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Carries no per-request state; each execute call builds its own lists and index map, so the lists
 * and map are never shared between requests.
 */
public class SFSGetConfigRulesMashup implements ISCUIMashup
  {
  /**
   * Name of the one XAPI actually invoked; every rule lookup is batched as an API child beneath
   * it.
   */
  private static String MULTIAPI_CALL_API_NAME = "multiApi";
  private final YFCLogCategory logger = YFCLogCategory.instance(SFSGetConfigRulesMashup.class);
  
  public SFSGetConfigRulesMashup()
  {

  }
   
  /**
   * A null input passes the type check and is cast to a null Element, which onExecute later
   * replaces with an empty MultiApi element.
   */
  public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
  {
    Element inputEl = null;
    if (null != input && !(input instanceof Element))
    {
      SCUIMashupException mashupException = new SCUIMashupException("Input to a XAPI Mashup should be of type Element.");
      if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
        logger.error("SCUIXAPIMashup: Input to a XAPI Mashup should be of type Element " + SCUIUtils.getExceptionAsString(mashupException));
        logger.error("SCUIXAPIMashup: Throwing Exception");
      }
      throw mashupException;
    }

    inputEl = (Element)input;

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("SCUIXAPIMashup: Invoking XAPI with input " + SCXmlUtil.getString(inputEl));
    }
    //massage input
    inputEl = massageInput(inputEl, mashupMetaData, uiContext);

    //make call
    Element outEl = onExecute(inputEl, mashupMetaData, uiContext);

    if (this.logger.isDebugEnabled()) {
      this.logger.debug("SCUIXAPIMashup: XAPI output " + SCXmlUtil.getString(outEl));
    }
    //massage output
    return massageOutput(outEl, mashupMetaData, uiContext);
  }
  
  /**
   * Returns the regrouped RulesList, or null when the XAPI returns nothing or an ignorable API
   * exception occurs.
   */
  private final Element onExecute(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    ArrayList<Element> hubRuleList = new ArrayList<Element>();
    ArrayList<Element> allEntRuleList = new ArrayList<Element>();
    ArrayList<Element> selectedEntRuleList = new ArrayList<Element>();
    
    YFCElement multiApiTemplateEl = YFCDocument.createDocument("MultiApi").getDocumentElement();
    
    // The call is always made to multiApi with a bare MultiApi output template, whatever API the
    // mashup metadata names.
    APICall apiCall = new APICall(MULTIAPI_CALL_API_NAME, null, multiApiTemplateEl, null, null, false, false);

    try
    {
      // Any input that is not already a MultiApi root is discarded and replaced, because the API
      // children appended below must sit under a MultiApi element.
      if ((SCUIUtils.isVoid(inputEl)) || (!SCUIUtils.equals(inputEl.getNodeName(), "MultiApi"))) {
        inputEl = SCXmlUtil.createDocument("MultiApi").getDocumentElement();
      }
      //code to fetch input from xapi list
      Element mashupApiEl = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");
      // Maps the zero-based position of each organization-specific API child to its organization
      // code; hub positions are left out on purpose so the output step can tell them apart.
      HashMap<Integer, String> indexOrgMap = new HashMap<Integer, String>();
      
      // Reads rules from the mashup metadata, not from the request input.
      populateRulesInputList(inputEl, mashupMetaData, uiContext, hubRuleList, allEntRuleList, selectedEntRuleList); 
      
      //code to create XML for hub level rules
      inputEl.setAttribute("considerIgnoreOrderingForChild", "Y");
      
      // Hub calls take positions 0 to n-1, so organization indexes start at the hub count; e.g. 2
      // hub rules make the first organization call index 2.
      int totalInputLength = 0;
      
      createInputForHubRules(hubRuleList, inputEl, mashupApiEl, uiContext);
      totalInputLength = hubRuleList.size();
      
      //code to create XML for enterprise level rules
      totalInputLength = createInputForAllEntRules(allEntRuleList, inputEl, mashupApiEl, indexOrgMap, totalInputLength, uiContext);
      
      // Selected-organization calls continue numbering after the all-organization calls, so the
      // two never share an index.
      createInputForSelEntRules(selectedEntRuleList, inputEl, mashupApiEl, indexOrgMap, totalInputLength, uiContext);
      
      
      //code to make xapi call and return it.
      if (this.logger.isTimerEnabled()) {
        this.logger.beginTimer("SCUIXAPIMashup: onExecute");
      }
      // With no configured endpoint the default invokeXAPI overload is used.
      String endpoint = SCUIXAPIMashupUtils.getEndpoint(mashupMetaData);
      YFCElement retEl = null;
      if (inputEl != null) {
        // Before the call, the assembled request is passed through DynamicXML with the servlet
        // request, and the element it returns replaces the input.
        uiContext.replaceAttribute("SCUI_XAPICALL_ATTR", "SCUI_XAPICALL");
        DynamicXML dynamicXml = new DynamicXML(SCUIPlatformUtils.getYFCElementFor(inputEl));
        YFCElement elem = dynamicXml.getElement(uiContext.getRequest());
        inputEl = (Element)elem.getDOMNode();
      }
      YFCElement yfcInputEl = SCUIPlatformUtils.getYFCElementFor(inputEl);
      if (!SCUIUtils.isVoid(endpoint)) {
        retEl = SCUIPlatformUtils.invokeXAPI(apiCall, yfcInputEl, uiContext, endpoint);
      } else {
        retEl = SCUIPlatformUtils.invokeXAPI(apiCall, yfcInputEl, uiContext);
      }
      // A null reply skips regrouping entirely, so callers may get null rather than an empty
      // RulesList.
      if (retEl == null) {
        return null;
      }

      return massageOutputFormat((Element)retEl.getDOMNode(), mashupMetaData, uiContext, indexOrgMap);
    } catch (APIManager.XMLExceptionWrapper e) {
      if (this.logger.isEnabledFor(YFCLogLevel.ERROR)) {
        this.logger.error("SCUIXAPIMashup: APIException occurred " + SCUIUtils.getExceptionAsString(e));
        this.logger.error("SCUIXAPIMashup: Throwing Exception");
      }

      // An APICall flagged to ignore exceptions turns an API failure into a null result; otherwise
      // the wrapper is rethrown after logging.
      if (apiCall.hasIgnoreException()) {
        return null;
      }
      throw e;
    }
    finally
    {
      if (this.logger.isTimerEnabled())
        this.logger.endTimer("SCUIXAPIMashup: onExecute"); 
    }
  }
  
  /**
   * Each hub rule gets its own copy of the mashup API element, so one rule's Input is never shared
   * with another call.
   */
  private void createInputForHubRules(ArrayList<Element> hubRuleList, Element inputEl, Element mashupApiEl, SCUIContext uiContext) {
  	
	  for(int j = 0; j < hubRuleList.size() ; j++) {
    	Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
    	Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");
    	Element inputRuleElem = hubRuleList.get(j);
    	inputRuleElem = SFSUtils.resolveDynamicBinding(inputRuleElem, uiContext);
    	SCXmlUtil.importElement(mashupInputEl, inputRuleElem);
    	SCXmlUtil.importElement(inputEl, apiElem);
    }
  }
  
  // Returns the index following the last API element added, so later rules get distinct indexes.
  private int createInputForAllEntRules(ArrayList<Element> allEntRuleList, Element inputEl, Element mashupApiEl, HashMap<Integer, String> indexOrgMap, int totalInputLength, SCUIContext uiContext) {
	  // Produces one API call per rule per organization; e.g. 2 rules for 3 organizations append 6
	  // API children.
	  for(int j = 0; j < allEntRuleList.size() ; j++) {
	  	// The user's organization list is fetched again for each rule rather than once per method
	  	// call.
	  	Element orgListElem = SFSUserOrgListHelper.getUserOrgList(uiContext);
	  	ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem, "Organization");
		Element inputRuleElem = allEntRuleList.get(j);
		for (int k = 0; k < orgList.size() ; k++)
		{
			Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
	    	Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");
	    	Element orgElem = orgList.get(k);
	    	String orgCode = orgElem.getAttribute("OrganizationCode");
	    	inputRuleElem = SFSUtils.resolveDynamicBinding(inputRuleElem, uiContext);
	    	// The rule is copied per organization so each CallingOrganizationCode lands on its own
	    	// element rather than overwriting a shared one.
	    	Element inputRuleElemForOrg = SCXmlUtil.getCopy(inputRuleElem);
	    	inputRuleElemForOrg.setAttribute("CallingOrganizationCode", orgCode);
	    	SCXmlUtil.importElement(mashupInputEl, inputRuleElemForOrg);
	    	SCXmlUtil.importElement(inputEl, apiElem);
	    	// Index and organization are recorded in the same order the API child is appended,
	    	// which is what lets the output be matched by position; e.g. after 2 hub rules,
	    	// organizations A, B, C map to 2, 3, 4.
	    	indexOrgMap.put(totalInputLength, orgCode);
	    	totalInputLength = totalInputLength + 1;
		}
    }
	  return totalInputLength;
  }
  
  /**
   * Every rule here is sent for the single selected organization, one API child per rule, with
   * numbering continuing from totalInputLength.
   */
  private void createInputForSelEntRules(ArrayList<Element> selectedEntRuleList, Element inputEl, Element mashupApiEl, HashMap<Integer, String> indexOrgMap, int totalInputLength, SCUIContext uiContext) {
	  
	  for(int j = 0; j < selectedEntRuleList.size() ; j++) {
		  Element inputRuleElem = selectedEntRuleList.get(j);
		  Element apiElem = SCXmlUtil.getCopy(mashupApiEl);
		  Element mashupInputEl = SCXmlUtil.getChildElement(apiElem, "Input");
		  // Read per rule, so all rules in this list use whatever organization the context holds
		  // at call time.
		  String orgCode = SFSUserOrgListHelper.getSelectedOrganizationCode(uiContext);
		  inputRuleElem = SFSUtils.resolveDynamicBinding(inputRuleElem, uiContext);
		  Element inputRuleElemForOrg = SCXmlUtil.getCopy(inputRuleElem);
		  inputRuleElemForOrg.setAttribute("CallingOrganizationCode", orgCode);
		  SCXmlUtil.importElement(mashupInputEl, inputRuleElemForOrg);
		  SCXmlUtil.importElement(inputEl, apiElem);
		  indexOrgMap.put(totalInputLength, orgCode);
		  totalInputLength = totalInputLength + 1;
	  }
  }
  
  /**
   * ConfigurationRule entries with a Type other than HubData or Enterprise are silently skipped,
   * as are their Rules.
   */
  public void populateRulesInputList(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, ArrayList<Element> hubRules, ArrayList<Element> allEntRules, ArrayList<Element> selectedEntRule) {
	  Element ruleListElem = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "ConfigurationRuleList");
	  ArrayList<Element> configRules = SCXmlUtil.getChildren(ruleListElem, "ConfigurationRule");
	  
	  for (int i = 0 ; i < configRules.size() ; i++) {
		  Element configRule = configRules.get(i);
		  String type = configRule.getAttribute("Type");
		  if (SCUIUtils.equals(type, "HubData")) {
			  populateInputList(configRule, hubRules);
		  } else if (SCUIUtils.equals(type, "Enterprise")) {
			  String callingOrg = configRule.getAttribute("CallingOrganizationCode");
			  // Only the exact value ALL fans out to every organization; any other value,
			  // including empty, goes to the selected-organization list.
			  if (SCUIUtils.equals(callingOrg, "ALL"))
			  {
				  populateInputList(configRule, allEntRules);
			  } else {
				  populateInputList(configRule, selectedEntRule);
			  }
		  }
    }
  }
  
  /**
   * Adds every Rules child in document order; the elements are added by reference, not copied.
   */
  public void populateInputList(Element configRules, ArrayList<Element> inputList) {
	  	ArrayList<Element> rules = SCXmlUtil.getChildren(configRules, "Rules");
	  	int size = rules.size();
	  	for(int i = 0; i < size; i++) {
	  		Element rule = rules.get(i);
	  		inputList.add(rule);
	  	}
  }
  
  /**
   * Returns the Rules children directly under ConfigurationRuleList.
   */
  public ArrayList<Element> getMultiAPIHubRulesInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, boolean isCachable) {
	  Element ruleListElem = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "ConfigurationRuleList");
	  String cachable = ruleListElem.getAttribute("UICachable");
	  if (!SCUIUtils.isVoid(cachable)) {
		  isCachable = !SCUIUtils.isTrue(cachable);
	  }
	  ArrayList<Element> rules = SCXmlUtil.getChildren(ruleListElem, "Rules");
	  return rules;
  }
 
  /**
   * Throws a mashup exception when the metadata has no API element, otherwise builds an APICall
   * from that element.
   */
  protected APICall getAPICall(SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
    Element apiEl = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");
    if(apiEl == null) { 
      SCUIMashupException mashupException = new SCUIMashupException("NO XAPI Element is found inside metadata for XAPI mashup.");
      throw mashupException;
    }
    YFCElement yfcAPICallEl = SCUIPlatformUtils.getYFCElementFor(apiEl); 
    return new APICall(yfcAPICallEl);
  }
  
  /**
   * Returns the input unchanged.
   */
  public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
  {
    return inputEl;
  }

  /**
   * Returns the output unchanged.
   */
  public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
  {
    return outEl;
  }
  
  /**
   * Builds a RulesList holding a HubRules element, created only when hub results exist, and an
   * OrganizationRuleList element, created even when empty, that gathers each organization's Rules
   * under one OrganizationRule.
   */
  public Element massageOutputFormat(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext, HashMap<Integer, String> indexMap) {
	  HashMap<String, ArrayList<Element>> orgCodeMap = new HashMap<String, ArrayList<Element>>();
	  ArrayList<Element> hubLevelRules = new ArrayList<Element>();
	  int length = 0;
	  
	  Element rulesListElem = SCXmlUtil.createDocument("RulesList").getDocumentElement();
	  
	  if (!SCUIUtils.isVoid(outEl))
	  {
		  ArrayList<Element> apiList = SCXmlUtil.getChildren(outEl, "API");
		  if (!SCUIUtils.isVoid(apiList))
		  {
			  length = apiList.size();
			  ArrayList<Element> orgRuleList = new ArrayList<Element>();
			  for( int i = 0 ; i < length ; i++)
			  {
				  Element apiElem = apiList.get(i);
				  Element outputElem = SCXmlUtil.getChildElement(apiElem, "Output");
				  Element rulesElem = SCXmlUtil.getChildElement(outputElem, "Rules");
				  // Position i must line up with the order the API children were appended, since
				  // only the index says whether a result belongs to the hub or to which
				  // organization.
				  if (indexMap.containsKey(i))
				  {
					  String orgCode = indexMap.get(i);
					  // An organization reached through several rules, or through both the ALL and
					  // selected lists, collects all its Rules under one entry; e.g. indexes 4 and
					  // 5 both mapping to C give C two Rules.
					  if (orgCodeMap.containsKey(orgCode))
					  {
						  orgRuleList = orgCodeMap.get(orgCode);
						  orgRuleList.add(rulesElem);
					  }
					  else
					  {
						  orgRuleList = new ArrayList<Element>();
						  orgRuleList.add(rulesElem);
						  orgCodeMap.put(orgCode, orgRuleList);
					  }
					  
				  }
				  else
				  {
					  hubLevelRules.add(rulesElem);
				  }
			  }
		  	}
	  	}
	  
	  // HashMap key order decides the order of OrganizationRule elements, so it need not match the
	  // request order.
	  Set<String> orgSet = orgCodeMap.keySet();
	  Iterator<String> itr = orgSet.iterator();
	  
	  // Hub results keep their original call order inside HubRules.
	  if (!hubLevelRules.isEmpty())
	  {
		  Element hubRulesElement = SCXmlUtil.createChild(rulesListElem, "HubRules");
		  for (int i = 0; i < hubLevelRules.size(); i++)
		  {
			  SCXmlUtil.importElement(hubRulesElement, hubLevelRules.get(i));
		  }
	  }
	  
	  Element orgRuleListElement = SCXmlUtil.createChild(rulesListElem, "OrganizationRuleList");
	  // The loop runs exactly once per key, so each iterator next call matches one key and never
	  // runs past the end.
	  for (int j = 0; j < orgSet.size(); j++)
	  {
		  Element orgElement = SCXmlUtil.createChild(orgRuleListElement, "OrganizationRule");
		  String orgCode = itr.next();
		  orgElement.setAttribute("OrganizationCode", orgCode);
		  ArrayList<Element> outputList = orgCodeMap.get(orgCode);
		  for( int k  = 0; k < outputList.size(); k++)
		  {
			  Element ruleElem = outputList.get(k);
			  SCXmlUtil.importElement(orgElement, ruleElem);
		  }
	  }
	  
	  
	  // The returned root belongs to a new document, not to the XAPI output document.
	  return rulesListElem;
  }
  
  

}
