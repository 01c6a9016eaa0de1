/*
 * Builds a pie-chart dataset of the logged-in user's opportunities, bucketed by probable success
 * rate. execute reads the PieRanges configuration from the mashup metadata and calls
 * getOpportunityList, which fetches the opportunities and lazily caches locale and enterprise
 * lists in fields. createDataPoints then places each opportunity through addToRange into the first
 * matching Min–Max range or an unspecified bucket. appendDataElem emits each non-empty bucket with
 * its percentage and per-enterprise totals, and setHighCount records the largest bucket count. The
 * cached lists must be loaded before addToRange runs, because getEnterpriseCurrency reads them.
 */
package com.obbenor.sfs.dashlets;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSOpportunityProbOfSuccessMashup implements ISCUIMashup
{
	/**
	 * Filled on first use and then reused by later calls on this instance; getEnterpriseCurrency
	 * resolves currencies from both.
	 */
	private YFCElement localeList = null;
	private YFCElement enterpriseList = null;

	public Object execute(Object input, SCUIMashupMetaData anMashupMetaData, SCUIContext uiContext) 
	{
		Element pieRanges = SCXmlUtil.getChildElement(anMashupMetaData.getMashupElement(), "PieRanges");
		YFCElement opportunityList = getOpportunityList(uiContext);
		YFCElement dataPointsElem = null;

		if (!SCUIUtils.isVoid(opportunityList)) {
			dataPointsElem = createDataPoints(opportunityList, pieRanges);
			// Returns the root of the dataset's own document, or null when the opportunity list is
			// void.
			return dataPointsElem.getOwnerDocument().getDocument().getDocumentElement();
		} else {
			return null;
		}
	}

	private YFCElement createDataPoints(YFCElement opportunityList, Element pieRanges) {
		boolean showUnknown = SCXmlUtil.getBooleanAttribute(pieRanges, "ShowUnknown");
		HashMap<String, HashMap<String,Object>> seperatedList = new HashMap<String, HashMap<String, Object>>();
		int ranges[][] = getRanges(pieRanges);
		int totalCount = 0;

		for (Iterator<YFCElement> opportunities = opportunityList.getChildren(); opportunities.hasNext();) {
			YFCElement opportunity = opportunities.next();
			String strProbOfSuccess = opportunity.getAttribute("ProbableSuccessRate");
			// -1 marks a missing or unparsable rate; only the integer part is parsed, so "72.5"
			// gives 72, and a null attribute throws inside the try and leaves -1.
			int probOfSuccess = -1;
			try {
				String strArr[] = strProbOfSuccess.split("\\.");
				probOfSuccess = Integer.parseInt(strArr[0]);
			} catch (Exception e){}
			// Ranges are tried in order, so overlapping ranges take the first match; a rate
			// matching no range (95 with ranges 0–50 and 51–90) lands in no bucket.
			if (!SCUIUtils.isVoid(strProbOfSuccess) && probOfSuccess >= 0) {
				for (int j = 0; j < ranges.length; j++) {
					if (ranges[j][0] <= probOfSuccess && probOfSuccess <= ranges[j][1]) {
						addToRange(seperatedList, ranges[j], null, opportunity);
						break;
					}
				}
			} else {
				addToRange(seperatedList, null, "b_UnspecifiedProbability", opportunity);
			}
			// Every opportunity is counted here, including ones placed in no bucket, so the
			// emitted percentages can add up to less than 100.
			totalCount++;
		}

		YFCElement dataSet = YFCDocument.createDocument("dataset").getDocumentElement();
		for (int i = 0; i < ranges.length; i++) {
			String rangeName = getRangeDisplayValue(ranges[i]);
			appendDataElem(seperatedList, rangeName, dataSet, totalCount);
		}
		// The unspecified bucket is emitted only when ShowUnknown is true, but its count still
		// feeds HighestCount.
		if (showUnknown) {
			appendDataElem(seperatedList, "b_UnspecifiedProbability", dataSet, totalCount);
		}

		setHighCount(dataSet, seperatedList);

		dataSet.setAttribute("TotalCount", totalCount);
		return dataSet;
	}

	/**
	 * Scans every bucket, including an unspecified one that was not emitted, and stores the
	 * largest opportunity count; it stays 0 when there are no buckets.
	 */
	private void setHighCount(YFCElement dataSet, HashMap<String, HashMap<String, Object>> seperatedList) {
		int highCount = 0;
		for (Iterator iter = seperatedList.keySet().iterator(); iter.hasNext();) {
			String rangeName = (String) iter.next();
			HashMap<String, Object> rangeData = seperatedList.get(rangeName);
			int currentCount = ((Integer) rangeData.get("Count")).intValue();
			if (currentCount > highCount) {
				highCount = currentCount;
			}
		}
		dataSet.setAttribute("HighestCount", highCount);
	}

	/**
	 * Ranges with no opportunities produce no set; in the bucket map, every key other than Count
	 * is an enterprise code and becomes an EnterpriseCount child.
	 */
	private void appendDataElem(HashMap<String, HashMap<String, Object>> seperatedList, String rangeName, YFCElement dataSet, int totalCount) {
		HashMap<String, Object> data = seperatedList.get(rangeName);
		if (SCUIUtils.isVoid(data)) {
			return;
		}
		YFCElement set = dataSet.createChild("set");

		set.setAttribute("label", rangeName);
		for (Iterator iterator = data.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (key.equals("Count")) {
				int count = ((Integer) data.get(key)).intValue();
				set.setAttribute("OpportunityCount", count);
				// Integer division truncates, so 2 of 3 opportunities gives 66; totalCount is at
				// least 1 here, because a bucket exists only after an opportunity was added.
				set.setAttribute("value", (count * 100) / totalCount);
			} else {
				HashMap<String, Object> entValues = (HashMap<String, Object>) data.get(key);
				YFCElement entCount = set.createChild("EnterpriseCount");
				entCount.setAttribute("EnterpriseCode", key);
				entCount.setAttribute("Count", ((Integer) entValues.get("Count")).intValue());
				entCount.setAttribute("CurrencyValue", ((BigDecimal) entValues.get("CurrencyValue")).toString());
				entCount.setAttribute("Currency", (String) entValues.get("Currency"));
			}
		}
	}

	/**
	 * The bucket key is name or, when name is void, the "min, max" label of range, which matches
	 * the labels appendDataElem looks up later.
	 */
	private void addToRange(HashMap<String, HashMap<String, Object>> seperatedList, int[] range, String name, YFCElement opportunityElem) {
		String currencyValue = opportunityElem.getAttribute("CurrencyValue");
		if (SCUIUtils.isVoid(currencyValue)) {
			// A missing currency value counts as zero, so the BigDecimal constructor gets a number
			// and the opportunity is still counted.
			currencyValue = "0";
		}
		if (SCUIUtils.isVoid(name)) {
			name = getRangeDisplayValue(range);
		}
		String enterpriseCode = opportunityElem.getAttribute("EnterpriseCode");

		if(!seperatedList.containsKey(name)) {
			HashMap<String, Object> newRange = new HashMap<String, Object>();
			newRange.put("Count", new Integer(0));
			seperatedList.put(name, newRange);
		}

		HashMap<String, Object> rangeValues = seperatedList.get(name);
		rangeValues.put("Count", new Integer(((Integer) rangeValues.get("Count")).intValue() + 1));
		if (rangeValues.containsKey(enterpriseCode)) {
			HashMap<String, Object> entValues = ((HashMap<String, Object>) rangeValues.get(enterpriseCode));
			entValues.put("Count", new Integer(((Integer) entValues.get("Count")).intValue() + 1));
			entValues.put("CurrencyValue", ((BigDecimal) entValues.get("CurrencyValue")).add(new BigDecimal(currencyValue)));
			rangeValues.put(enterpriseCode, entValues);
		} else {
			HashMap<String, Object> entValues = new HashMap<String, Object>();
			entValues.put("Count", new Integer(1));
			entValues.put("CurrencyValue", new BigDecimal(currencyValue));
			// The currency is looked up once per enterprise per bucket, when that enterprise's
			// entry is first created.
			entValues.put("Currency", getEnterpriseCurrency(enterpriseCode));
			rangeValues.put(enterpriseCode, entValues);
		}
	}

	/**
	 * Finds the first enterprise whose OrganizationCode equals the code, then the locale whose
	 * Localecode equals its LocaleCode, and returns that locale's Currency; null when either
	 * lookup finds nothing.
	 */
	private String getEnterpriseCurrency(String enterpriseCode) {
		for (Iterator<YFCElement> enterprises = enterpriseList.getChildren(); enterprises.hasNext();) {
			YFCElement enterprise = enterprises.next();
			if (enterprise.getAttribute("OrganizationCode").equals(enterpriseCode)) {
				String localeCode = enterprise.getAttribute("LocaleCode");
				for (Iterator<YFCElement> locales = localeList.getChildren(); locales.hasNext();) {
					YFCElement locale = locales.next();
					if (locale.getAttribute("Localecode").equals(localeCode)) {
						return locale.getAttribute("Currency");
					}
				}
				break;
			}
		}
		return null;
	}

	private String getRangeDisplayValue(int[] range) {
		// For example, {0, 25} yields the label "0, 25".
		return new StringBuffer(Integer.toString(range[0])).append(", ").append(Integer.toString(range[1])).toString();
	}

	/**
	 * Reads each set child of PieRanges in document order into a {Min, Max} pair, which
	 * createDataPoints treats as inclusive at both ends.
	 */
	private int[][] getRanges(Element pieRanges) {
		ArrayList<Element> rangesList = SCXmlUtil.getChildren(pieRanges, "set");
		int[][] ranges = new int[rangesList.size()][2];
		for (int i = 0; i< rangesList.size(); i++) {
			Element range = rangesList.get(i);
			ranges[i][0] = SCXmlUtil.getIntAttribute(range, "Min");
			ranges[i][1] = SCXmlUtil.getIntAttribute(range, "Max");
		}
		return ranges;
	}

	/**
	 * Locale and enterprise lists are fetched only while the cached field is void; the opportunity
	 * list is fetched on every call, filtered by OwnerUserID set to the current login ID.
	 */
	private YFCElement getOpportunityList(SCUIContext uiContext) {
		if(SCUIUtils.isVoid(localeList)) {
			Document localeInput = YFCDocument.getDocumentFor("<Locale />").getDocument();
			Element localeRoot = localeInput.getDocumentElement();
			localeList = YFCDocument.getDocumentFor(
					((Element)SCUIMashupHelper.invokeMashup("getLocaleListForOppProbGraph",localeRoot,uiContext)).getOwnerDocument()
				).getDocumentElement();
		}
		if(SCUIUtils.isVoid(enterpriseList)) {
			Document entInput = YFCDocument.createDocument("Organization").getDocument();
			Element entRoot = entInput.getDocumentElement();
			enterpriseList = YFCDocument.getDocumentFor(
					((Element)SCUIMashupHelper.invokeMashup("getEnterpriseListForOppProbGraph",entRoot,uiContext)).getOwnerDocument()
				).getDocumentElement();
		}
		Document inputDoc = YFCDocument.createDocument("Opportunity").getDocument();
		Element inputElem = inputDoc.getDocumentElement();
		inputElem.setAttribute("OwnerUserID", uiContext.getSecurityContext().getLoginId());
		return YFCDocument.getDocumentFor(
				((Element)SCUIMashupHelper.invokeMashup("getOpportunityListForOppProbGraph",inputElem,uiContext)).getOwnerDocument()
			).getDocumentElement();
	}

}
