/*
 * Struts action that works out a stock status for one item, sent as JSON in the "ItemDetails"
 * request parameter. An alert level of "3" marks the item In_Stock at once. Any other level sends
 * one promise line to the "item_availability" mashup and classifies the returned assignments. The
 * result is added to the item as a CurrentAvailability child holding the required quantity, status
 * and expected date, and the whole item element is put on the UI context under "ItemAvailability".
 * Status and date pass between the helper methods through the two instance fields, so the
 * classification must finish before they are written out.
 */
package com.obbenor.sfs.common.itembrowsing;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class SFSItemAvailabilityStrutsAction extends SCUIAction{

	private static final long serialVersionUID = 1L;
	private static final String PRODUCT_AVAILABILITY_ALERT_LEVEL = "3";
	private static final String PRODUCT_AVAILABILITY_IN_STOCK = "In_Stock";
	private static final String PRODUCT_AVAILABILITY_OUT_STOCK = "Out_Of_Stock";
	private static final String PRODUCT_AVAILABILITY_UNAVAILABLE = "Unavailable";

	/**
	 * Filled in by onExecute and its helpers during a call; expectedAvailableDate is set only when
	 * later-dated stock covers the shortfall.
	 */
	private String currentStatus = null;
	private String expectedAvailableDate = null;
	@Override
	protected String onExecute(SCUIContext uiContext) {

		String strItemDetails = uiContext.getRequest().getParameter("ItemDetails");
		Element itemElement = SCUIJSONUtils.getXmlFromJSON(strItemDetails).getDocumentElement();

		Element availabilityElement = SCXmlUtil.getChildElement(itemElement, "Availability");
		String alertLevel = SCXmlUtil.getAttribute(availabilityElement, "AlertLevel");
		String itemId = SCXmlUtil.getAttribute(itemElement, "ItemID");
		String uom = SCXmlUtil.getAttribute(itemElement, "UnitOfMeasure");

		String requiredQty = SCXmlUtil.getAttribute(itemElement, "Quantity");

		Element primaryInfoElement = SCXmlUtil.getChildElement(itemElement, "PrimaryInformation");
		String productClass = SCXmlUtil.getAttribute(primaryInfoElement, "DefaultProductClass");

		// The quantity falls back to MinOrderQuantity, and to "1" when that is absent or zero;
		// e.g. no Quantity and a MinOrderQuantity of "0" give "1".
		if(SCUIUtils.isVoid(requiredQty))
		{
			requiredQty=SCXmlUtil.getAttribute(primaryInfoElement, "MinOrderQuantity");
			if(SCUIUtils.isVoid(requiredQty) || (!SCUIUtils.isVoid(requiredQty) && Double.parseDouble(requiredQty)==0))
			{
				requiredQty="1"; // Default to 1 when no minimum order quantity is given
			}
		}

		// Alert level "3" skips the inventory call entirely, so no date is computed on this path.
		if(PRODUCT_AVAILABILITY_ALERT_LEVEL.equals(alertLevel))
		{
			currentStatus=PRODUCT_AVAILABILITY_IN_STOCK;
		}
		//Will have to get the availability from API for the status other than In Stock
		else
		{
			//Call Promise Line API
			Element inputElement = SCXmlUtil.createDocument("Promise").getDocumentElement();
			Element promiseLinesElement = SCXmlUtil.createChild(inputElement, "PromiseLines");
			Element promiseLineElement = SCXmlUtil.createChild(promiseLinesElement, "PromiseLine");
			SCXmlUtil.setAttribute(promiseLineElement, "ItemID", itemId);
			if(!SCUIUtils.isVoid(uom))
				SCXmlUtil.setAttribute(promiseLineElement, "UnitOfMeasure", uom);
			if(!SCUIUtils.isVoid(productClass))
			{
				SCXmlUtil.setAttribute(promiseLineElement, "ProductClass", productClass);
			}
			// Only one line is sent, so the fixed LineId "1" is enough to identify it.
			SCXmlUtil.setAttribute(promiseLineElement, "LineId", "1");
			SCXmlUtil.setAttribute(promiseLineElement, "RequiredQty", requiredQty);

			// A null output leaves the status at its Unavailable default.
			Element findInventoryOutput = (Element) SCUIMashupHelper.invokeMashup("item_availability", inputElement, uiContext);

			//Calculate the current status
			calculateProductAvailablilityAcrossNodes(findInventoryOutput, itemId,requiredQty);
		}

		Element currentAvailabilityElement = SCXmlUtil.createChild(itemElement, "CurrentAvailability");
		SCXmlUtil.setAttribute(currentAvailabilityElement, "RequiredQty", requiredQty);
		SCXmlUtil.setAttribute(currentAvailabilityElement, "Status", currentStatus);
		SCXmlUtil.setAttribute(currentAvailabilityElement, "ExpectedAvailableDate", expectedAvailableDate);

		uiContext.setAttribute("ItemAvailability", itemElement);

		return "success";
	}


	/**
	 * This method will calculate the availability across all nodes of an aggregated document
	 * @param promiseElement
	 * @param itemId
	 * @param requiredQty
	 */
	private void calculateProductAvailablilityAcrossNodes(Element promiseElement, String itemId,String requiredQty)
	{
		//Set the default value
		currentStatus=PRODUCT_AVAILABILITY_UNAVAILABLE;
		// A missing output, a missing matching promise line or a missing Assignments element each
		// keep the Unavailable default.
		if(promiseElement!= null){
			Element promiseLineEle = SCXmlUtil.getElementByAttribute(promiseElement,"/SuggestedOption/Option/PromiseLines/PromiseLine", "ItemID", itemId);
			if(promiseLineEle!=null){
				Element assignmentsEle = SCXmlUtil.getChildElement(promiseLineEle, "Assignments");
				if(assignmentsEle!=null){
					List<Element> assignments = SCXmlUtil.getChildren(assignmentsEle, "Assignment");
					// One Assignment carrying EmptyAssignmentReason makes the item Unavailable,
					// even if other assignments have stock.
					if(assignments==null || assignments.size()<=0 || isAssignmentsHaveBlankShipNodes(assignments)){
						//Should be Unavailable
						return;
					}
					//Calculate the required and available Qty
					double availableQty = getProdAvailableQtyOnOrBeforeCurrentDate(assignments);
					double requestedQty = 0.0D;
					try{
						// An unparsable quantity leaves the status Unavailable.
						requestedQty = requiredQty!=null ? new Double(requiredQty) : 0.0D;
					} catch(Exception ex){
						return;
					}

					// Example: requested 5 with 3 available up to today is short by 2, so that
					// shortfall is looked for in later-dated assignments; if they cannot cover it,
					// the status stays Unavailable.
					if(requestedQty<=availableQty){
						//Should be In-Stock
						currentStatus = PRODUCT_AVAILABILITY_IN_STOCK;
					} else{
						// Out_Of_Stock here means the shortfall arrives later on a known date, not
						// that no supply exists.
						if(checkProdAvailableQtyForAllDatesafterCurrentDate(assignments,requestedQty - availableQty)){
							currentStatus = PRODUCT_AVAILABILITY_OUT_STOCK;
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether the quantity available after the current date covers the requested quantity,
	 * and records the date by which it becomes available.
	 * @param assignments
	 * @param requestedQty
	 * @return true if the requested quantity is available at a later date
	 */
	public boolean checkProdAvailableQtyForAllDatesafterCurrentDate(
			List<Element> assignments, double requestedQty) {
		boolean returnFlag = false;
		double sumOfAvailableQty = 0.0D;
		YFCDate currentDate = YFCDateUtils.getCurrentDate(false);
		// tempDate holds the latest future date seen so far; it starts at today and only moves
		// forward.
		YFCDate tempDate = YFCDateUtils.getCurrentDate(false);
		Iterator<Element> itr = assignments.iterator();
		while(itr.hasNext()) {
			Element assignmentElement  = itr.next();
			String prodAvailDate = SCXmlUtil.getAttribute(assignmentElement, "ProductAvailDate");
			String prodAvailQty = SCXmlUtil.getAttribute(assignmentElement, "Quantity");
			if(!SCUIUtils.isVoid(prodAvailDate) && !SCUIUtils.isVoid(prodAvailQty)) {
				YFCDate prodAvailDt = YFCDate.getYFCDate(prodAvailDate);
				// Only dates strictly after today count, since stock dated today or earlier is
				// summed by getProdAvailableQtyOnOrBeforeCurrentDate.
				if (YFCDateUtils.GT(prodAvailDt, currentDate, false)) {
					sumOfAvailableQty =sumOfAvailableQty + new Double(prodAvailQty).doubleValue();
					if (YFCDateUtils.GT(prodAvailDt,tempDate, false)) {
						tempDate=prodAvailDt;
					}
					// Assignments are taken in list order, and the loop stops at the first one
					// that brings the running sum up to the shortfall; e.g. shortfall 2 with later
					// quantities 1 then 4 stops on the second, recording the later of their two
					// dates.
					if (sumOfAvailableQty >= requestedQty) {
						expectedAvailableDate = tempDate.getString();
						returnFlag=true;
						break;
					}
				}
			}
		}
		return returnFlag;
	}
	/**
	 * Returns true as soon as any assignment has the EmptyAssignmentReason attribute, whatever its
	 * value.
	 */
	private boolean isAssignmentsHaveBlankShipNodes(List<Element> assignments){
		Iterator<Element> itr = assignments.iterator();
		while(itr.hasNext()) {
			Element assignmentElement  = itr.next();
			boolean isEmptyAssignment = assignmentElement.hasAttribute("EmptyAssignmentReason");
			if(isEmptyAssignment){
				return true;
			}
		}
		return false;
	}

	private static double getProdAvailableQtyOnOrBeforeCurrentDate(
			List<Element> assignments) {
		Iterator<Element> itr = assignments.iterator();
		double sumOfAvailableQty = 0.0D;
		while (itr.hasNext()) {
			Element assignmentElement = itr.next();
			String prodAvailDate = SCXmlUtil.getAttribute(assignmentElement,
					"ProductAvailDate");
			String prodAvailQty = SCXmlUtil.getAttribute(assignmentElement,
					"Quantity");

			YFCDate currentDate = YFCDateUtils.getCurrentDate(false);
			// Assignments missing a date or a quantity are skipped, here and in the later-date sum
			// alike.
			if (!SCUIUtils.isVoid(prodAvailDate) && !SCUIUtils.isVoid(prodAvailQty)) {
				YFCDate prodAvailDt = YFCDate.getYFCDate(prodAvailDate);

				// Dates on or before today count as available now; with the strictly-later test in
				// the other helper, each dated assignment falls into exactly one of the two sums.
				if (YFCDateUtils.LTE(prodAvailDt, currentDate, false)) {
					sumOfAvailableQty = sumOfAvailableQty+ new Double(prodAvailQty).doubleValue();
				}
			}
		}
		return sumOfAvailableQty;
	}

}
