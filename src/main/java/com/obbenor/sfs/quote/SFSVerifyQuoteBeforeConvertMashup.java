/*
 * Checks a quote's ship-to and bill-to addresses before conversion, inside a transaction that it
 * opens if none is active. massageInput fetches the order's addresses and sends each unverified
 * one to an address-verification mashup. It writes any VERIFIED results back onto the quote and
 * records the outcome in an instance field. massageOutput then reads that field, so the two calls
 * must run in order on the same instance.
 */
package com.obbenor.sfs.quote;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUITransactionContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class SFSVerifyQuoteBeforeConvertMashup extends SCUIXAPIMashup {

	/**
	 * Outcome of the last massageInput, shared with massageOutput: OK, FAILED when an address is
	 * absent or verification returns FAILED, or ERROR when no input was given.
	 */
	private String returnCode = "OK";

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		
		// Reset on every call so that a result from an earlier request on this instance does not
		// carry into this one.
		returnCode = "OK";

		// Reuses an active transaction if there is one; otherwise a new one is created and begun.
		// In both cases the finally block below commits it, or skips the commit after an error,
		// and then ends it.
		ISCUITransactionContext transactionContext = uiContext.getTransactionContext(false);
		if (transactionContext == null) {
			transactionContext = uiContext.getTransactionContext(true);
			transactionContext.begin();
		}
		boolean exceptionOccurred = false;
		try {

			if (!SCUIUtils.isVoid(inputEl)) {
				YFCElement orderDetailsElem = YFCDocument.getDocumentFor(getOrderDetails(inputEl, uiContext).getOwnerDocument()).getDocumentElement();
				YFCElement shipToElem = orderDetailsElem.getChildElement("PersonInfoShipTo");
				String shipToStatus = "";

				if (!SCUIUtils.isVoid(shipToElem)) {
					// Addresses already flagged as verified are skipped, leaving their status
					// empty, so they neither fail nor trigger an update.
					if (!shipToElem.getBooleanAttribute("IsAddressVerified")) {

						YFCElement verifyAddrOut = YFCDocument.getDocumentFor(verifyAddress(changeElemName("PersonInfo", shipToElem), uiContext).getOwnerDocument()).getDocumentElement();
						shipToStatus = verifyAddrOut.getAttribute("Status");
						// Only a VERIFIED result replaces the address with the PersonInfo returned
						// by verification; any other status keeps the original element.
						if (shipToStatus.equals("VERIFIED"))
							shipToElem = verifyAddrOut.getChildElement("PersonInfo");

					}
				} else {
					// A missing address counts as a failure, and so does a missing bill-to address
					// below.
					shipToStatus = "FAILED";
				}

				YFCElement billToElem = orderDetailsElem.getChildElement("PersonInfoBillTo");
				String billToStatus = "";

				if (!SCUIUtils.isVoid(billToElem)) {
					if (!billToElem.getBooleanAttribute("IsAddressVerified")) {

						YFCElement verifyAddrOut = YFCDocument.getDocumentFor(verifyAddress(changeElemName("PersonInfo", billToElem), uiContext).getOwnerDocument()).getDocumentElement();
						billToStatus = verifyAddrOut.getAttribute("Status");
						if (billToStatus.equals("VERIFIED"))
							billToElem = verifyAddrOut.getChildElement("PersonInfo");

					}
				} else {
					billToStatus = "FAILED";
				}

				// A failure of either address wins, and nothing is written back; for example,
				// bill-to VERIFIED and ship-to FAILED gives FAILED. Statuses that are neither
				// FAILED nor VERIFIED match no branch and leave OK.
				if (billToStatus.equals("FAILED") || shipToStatus.equals("FAILED"))
					returnCode = "FAILED";
				else if (billToStatus.equals("VERIFIED") || shipToStatus.equals("VERIFIED")) {
					// Only freshly verified addresses are passed on; the other one stays null and
					// is skipped by updateAddressesOnQuote.
					YFCElement billingAddress = null;
					YFCElement shippingAddress = null;
					if (billToStatus.equals("VERIFIED"))
						billingAddress = billToElem;
					if (shipToStatus.equals("VERIFIED"))
						shippingAddress = shipToElem;

					updateAddressesOnQuote(orderDetailsElem, billingAddress, shippingAddress, uiContext);

				}
			} else {
				returnCode = "ERROR";
			}
		} catch (RuntimeException ex) {
			// On a runtime error the transaction is rolled back, and the flag stops the finally
			// block from committing it. The transaction is still ended, and the exception is
			// rethrown.
			transactionContext.rollback();
			exceptionOccurred = true;
			throw ex;
		} finally {
			if (!exceptionOccurred) {
				SCUIMashupHelper.commitTransaction(transactionContext, uiContext);
			}
			SCUIMashupHelper.endTransaction(transactionContext, uiContext);
		}

		return super.massageInput(inputEl, mashupMetaData, uiContext);

	}

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Replaces the output with an element named after the failure code
		if (!returnCode.equals("OK")) {
			// An empty document whose root is named FAILED or ERROR replaces the API output, so
			// the caller can tell the outcome from the root name.
			outEl = YFCDocument.createDocument(returnCode).getDocument().getDocumentElement();
		}
		return super.massageOutput(outEl, mashupMetaData, uiContext);
	}

	private void updateAddressesOnQuote(YFCElement orderDetailsElem, YFCElement billingAddress, YFCElement shippingAddress, SCUIContext uiContext) {
		// The order details element is marked Override=Y, the renamed verified addresses are
		// appended, and the whole document root is sent to updateVerifiedAddressesDuringConvert.
		orderDetailsElem.setAttribute("Override", "Y");
		if (!SCUIUtils.isVoid(billingAddress)) {
			// importNode brings the renamed copy into the order details document so that it can be
			// appended there.
			YFCNode newElem = orderDetailsElem.importNode(changeElemName("PersonInfoBillTo", billingAddress));
			orderDetailsElem.appendChild(newElem);
		}
		if (!SCUIUtils.isVoid(shippingAddress)) {
			YFCNode newElem = orderDetailsElem.importNode(changeElemName("PersonInfoShipTo", shippingAddress));
			orderDetailsElem.appendChild(newElem);
		}

		SCUIMashupHelper.invokeMashup("updateVerifiedAddressesDuringConvert", orderDetailsElem.getOwnerDocument().getDocument().getDocumentElement(), uiContext);
	}

	// Copies all attributes of the given element into a new document rooted at newName
	private YFCElement changeElemName(String newName, YFCElement specificPersonInfoElem) {
		// Only attributes are copied; child elements of the source are not carried over.
		YFCElement personInfo = YFCDocument.createDocument(newName).getDocumentElement();
		Map<String, String> attrs = specificPersonInfoElem.getAttributes();
		Iterator<String> attr = attrs.keySet().iterator();

		while (attr.hasNext()) {
			String key = attr.next();
			String value = attrs.get(key);
			personInfo.setAttribute(key, value);
		}
		return personInfo;
	}

	/**
	 * Sends the standalone PersonInfo document's root to verifyAddressDuringConvert; the caller
	 * reads Status and a PersonInfo child from the result.
	 */
	private Element verifyAddress(YFCElement personInfo, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup("verifyAddressDuringConvert", personInfo.getOwnerDocument().getDocument().getDocumentElement(), uiContext);
	}

	private Element getOrderDetails(Element orderElem, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup("getAddressesToVerifyDuringConvert", orderElem, uiContext);
	}

}
