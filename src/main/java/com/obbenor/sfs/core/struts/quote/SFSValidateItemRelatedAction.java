/*
 * Struts action that runs one configured mashup on an input element taken from the UI context and
 * chooses the next result from the output. onExecute validates the mashup id and reads the input
 * under inputNs. It passes the input and the output through overridable massage hooks and stores
 * the output under outputNs. It then returns "success" when the output has an OrderLines child,
 * and otherwise the request's "Action" parameter. Mashup and XML API failures are stored under
 * SCUI_EXCEPTION_ATTR and mapped to MASHUPERROR and APIERROR.
 */
package com.obbenor.sfs.core.struts.quote;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSValidateItemRelatedAction extends SCUIAction 
{
	public static final String MASHUPERROR 	= "MASHUPERROR";
	public static final long   serialVersionUID 	= -9168476287032205925L;
	public static final String APIERROR 		= "APIERROR";
	
	public String 	mashupId 	= null;
	public String 	inputNs 	= null;
	public String 	outputNs 	= null;

	/**
	 * Invokes the mashup and returns "success" when the output has order
	 * lines, otherwise the value of the "Action" request parameter.
	 */
	protected final String onExecute(SCUIContext uiContext) 
	{
		// When mashupId is void, this throws SCUIException before any input is read.
		validateMashup(uiContext, true);
		Element inputEl = SCUIXAPIActionUtils.getInputElement(uiContext,
				getInputNs());
		inputEl = massageInput(inputEl, uiContext);
		try 
		{
			Element outEl = invokeMashup(inputEl, uiContext);
			outEl = massageOutput(outEl, uiContext);
			processOutput(outEl, uiContext);
			// Only the presence of an OrderLines child counts, so an empty <OrderLines/> still
			// gives "success".
			Element oLines = SCXmlUtil.getChildElement(outEl, "OrderLines");
			if (oLines != null) {
				return "success";
			} else {
				// The request chooses the fallback result through this parameter; if the parameter
				// is absent, null is returned.
				return uiContext.getRequest().getParameter("Action");
			}
		} catch (SCUIMashupException mashupEx) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return "MASHUPERROR"; // MASHUPERROR
		} catch (APIManager.XMLExceptionWrapper xme) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return "APIERROR";
		}

	}

	protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(getMashupId(),
				inputEl, uiContext);
	}


	/**
	 * Pass-through hook; a subclass may replace the input before the mashup runs.
	 */
	protected Element massageInput(Element input, SCUIContext uiContext) {
		return input;
	}


	protected Element massageOutput(Element output, SCUIContext uiContext) {
		return output;
	}

	private static Document inTemplDoc = SCXmlUtil
			.createFromString("<Attribute />");

	private static Document outTemplDoc = SCXmlUtil
			.createFromString("<AttributeList><Attribute ShortDescription=\"\" /></AttributeList>");

	private static Document inputDoc = SCXmlUtil
			.createFromString("<Attribute />");

	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {

		// A null or void id fails here, and throwEx decides between throwing and returning false.
		if (SCUIUtils.isVoid(getMashupId())) {

			if (throwEx) {
				SCUIException uiException = new SCUIException(
						"no mashup id provided for action.");
				uiException.setAttribute("actionId",
						"com.opensymphony.xwork2.ActionContext.name");

				throw uiException;
			} else {
				return false;
			}
		}

		return true;
	}


	protected void processOutput(Element outputEl, SCUIContext uiContext) {

		// With no outputNs the output is not kept in the context, although onExecute still runs
		// its OrderLines check.
		if (!SCUIUtils.isVoid(getOutputNs())) {
			uiContext.setAttribute(getOutputNs(), outputEl);
			
		}

	}


	/**
	 * @return Returns the inputNs.
	 */
	public String getInputNs() {
		return this.inputNs;
	}

	/**
	 * @param inputNs
	 *            The inputNs to set.
	 */
	public void setInputNs(String inputNs) {
		this.inputNs = inputNs;
	}

	/**
	 * @return Returns the outputNs.
	 */
	public String getOutputNs() {
		return this.outputNs;
	}

	/**
	 * @param outputNs
	 *            The outputNs to set.
	 */
	public void setOutputNs(String outputNs) {
		this.outputNs = outputNs;
	}

	/**
	 * @return Returns the mashupId.
	 */
	public String getMashupId() {
		return this.mashupId;
	}

	/**
	 * @param mashupId
	 *            The mashupId to set.
	 */
	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}

}
