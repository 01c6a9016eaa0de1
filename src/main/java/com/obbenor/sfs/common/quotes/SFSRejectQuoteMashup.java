/*
 * A Struts action that sends a buyer's rejection of quotes through a multi-API call. onExecute
 * first requires a configured mashupId, then reads the input element under inputNs and passes it
 * through the massageInput hook. It then sends each Order element of that input through the fixed
 * "opportunity-sendBuyerResponse" mashup. Failures are turned into the MASHUPERROR or APIERROR
 * results, with the exception stored on the context. Success returns "successOpportunity" or
 * "success", depending on the request's "context" parameter.
 */
package com.obbenor.sfs.common.quotes;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public class SFSRejectQuoteMashup extends SCUIAction {

	/**
	 * These result names are returned by onExecute when the call fails, and they select the error
	 * result configured for the action.
	 */
	public static final String MASHUPERROR = "MASHUPERROR";
	public static final String APIERROR = "APIERROR";
	public static final long serialVersionUID = -8168476287032205925L;
	public String mashupId = null;
	public String inputNs = null;
	public String outputNs = null;
	public String requestMethodSupported = null;
	
	public String getRequestMethodSupported() {
		return requestMethodSupported;
	}

	public void setRequestMethodSupported(String requestMethodSupported) {
		this.requestMethodSupported = requestMethodSupported;
	}
	
	@Override
	protected final String onExecute(SCUIContext uiContext) {
	
		// With throwEx true, a blank mashupId throws an SCUIException carrying the action name, so
		// nothing is sent. The configured id is only checked here; the call below uses a fixed id.
		validateMashup(uiContext, true);
		HttpServletRequest request = uiContext.getRequest();
		Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext, getInputNs());
		SCXmlUtils.createDocument(inputEl.getNodeName()).getDocumentElement();
		// Subclasses can reshape the input through this hook. The base version returns it
		// unchanged.
		inputEl = massageInput(inputEl, uiContext);
		

		YFCElement el = SCUIPlatformUtils.getYFCElementFor(inputEl);
		
		try {
			
			// Every Order element becomes part of one multi-API request.
			callRejectQuotesMultiXAPI( el,uiContext,"opportunity-sendBuyerResponse");		
		} catch (SCUIMashupException mashupEx) {
			// The exception replaces any earlier value under "SCUI_EXCEPTION_ATTR" so the error
			// result can display it.
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xme) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return APIERROR;
		}
		// The request parameter "context" is compared ignoring case, so "opportunity" also selects
		// "successOpportunity".
		if("Opportunity".equalsIgnoreCase(request.getParameter("context")))	
		return "successOpportunity";
		else
		return "success";
	}
	
	/**
	 * Creates the multi-API input from the Order elements of the given element
	 * and invokes the multi-API call.
	 * @param rejectQuoteElem
	 * @param uiContext
	 * @param manageMashupId
	 */
	private void  callRejectQuotesMultiXAPI(YFCElement rejectQuoteElem, SCUIContext uiContext,String manageMashupId){
		
		if (!SCUIUtils.isVoid(rejectQuoteElem)) {
			if (rejectQuoteElem instanceof YFCElement) {
				Element inputElem = SFSUtils.getElementFor(rejectQuoteElem);
				if (!SCUIUtils.isVoid(inputElem)) {
					// All Order elements are collected, and SFSUtils turns them into the leaf list
					// for the named mashup.
					ArrayList inputElementsNodeList = SCXmlUtils.getElements(inputElem, "Order");
				
					ArrayList leafArray = SFSUtils.getMultiXAPILeafArrayList(inputElementsNodeList,uiContext,manageMashupId);
					
					SCUIXAPIMashupUtils.invokeMultiXAPICall(uiContext, null, leafArray);
				}
			}
		}
	}
	
	protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(getMashupId(), inputEl, uiContext);
	}

	protected Element massageInput(Element input, SCUIContext uiContext) {
		return input;
	}

	protected Element massageOutput(Element output, SCUIContext uiContext) {
		return output;
	}

	/**
	 * Returns false instead of throwing when throwEx is false, and true whenever a mashupId is
	 * set.
	 */
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		if (SCUIUtils.isVoid(getMashupId())) {
			if (throwEx) {
				SCUIException uiException = new SCUIException("no mashup id provided for action.");
				uiException.setAttribute("actionId", ServletActionContext.getContext().getName());
				throw uiException;
			}
			return false;
		}
		return true;
	}
	/**
	 * The output is stored on the context only when an output namespace is configured.
	 */
	protected void processOutput(Element outputEl, SCUIContext uiContext) {
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.setAttribute(getOutputNs(), outputEl);
		}
	}
	
	public String getInputNs() {
		return inputNs;
	}

	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}

	public String getOutputNs() {
		return outputNs;
	}

	public void setOutputNs(String outputNs) {
		this.outputNs = outputNs;
	}

	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}
}
