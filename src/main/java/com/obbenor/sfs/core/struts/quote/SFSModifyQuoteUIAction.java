/*
 * Struts action that loads order details through one configured mashup and publishes the result in
 * the UI context. onExecute picks the input in one of two ways. When the orderHeaderKey property
 * is set, it builds a fresh Order element keyed by it. Otherwise it uses an element already stored
 * in the context under quoteOutputNs, and copies the OrderHeaderKey from the output back into the
 * field and the request. processOutput then stores the output under outputNs, which it resolves
 * from mashup configuration when it is not set. Request parameters may fill the properties, except
 * mashupId, which acceptableParameterName refuses.
 */
package com.obbenor.sfs.core.struts.quote;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupHandler;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public class SFSModifyQuoteUIAction extends SCUIAction {


	private static final long	serialVersionUID	= 1698314071489379973L;

	private final YFCLogCategory	logger				= YFCLogCategory
			.instance(SFSModifyQuoteUIAction.class);

	/**
	 * Mashup run by both detail paths and used to look up the default output namespace; it cannot
	 * be set from a request parameter, see acceptableParameterName.
	 */
	private String					mashupId			= null;

	/**
	 * When non-void it selects the key-based path in onExecute; the quote path overwrites it with
	 * the OrderHeaderKey of the mashup output.
	 */
	private String					orderHeaderKey		= null;

	private String					mode				= null;
	
	private String					uiAction			= null;

	private String					inputNs				= null;

	/**
	 * Context attribute name for the mashup output; if void, processOutput fills it from mashup
	 * configuration and keeps it for later calls.
	 */
	private String					outputNs			= null;
	
	/**
	 * Name of a context attribute that holds a ready input element; consulted only when
	 * orderHeaderKey is void.
	 */
	private String					quoteOutputNs		= null;
	
	private String					origOrderHeaderKey	= null;
	
	private String					orderLineKey		= null;

	/**
	 * Compared ignoring case, so parameters named "MashupId" or "MASHUPID" are refused as well.
	 */
	private static final String	PARAMETER_MASHUPID	= "mashupId";
	
	private static final String CREATE_MODE 		= "create";
	
	private static final String	MODIFY_MODE			= "modify";

	/**
	 * Main entry point to this action. This is the overridden function from
	 * SCUIAction. It does the following: 1) Validates the mashup id. 2) Invokes
	 * the mashup for the order header key, or else for the quote output found
	 * in the context. 3) Sets the output and populates the action result.
	 */
	protected final String onExecute(SCUIContext uiContext) {
		// Nothing assigns this before the check below, so the normal path returns "success".
		String result = null;
		// Basic validation
		validateMashup(uiContext, true);

		try {
			Element orderInput = null;
			Element orderDetailOutput = null;
			
			// Example: orderHeaderKey "K1" sends <Order OrderHeaderKey="K1"/> to the mashup, and
			// the quote branch is skipped even if quoteOutputNs is set.
			if (!SCUIUtils.isVoid(orderHeaderKey)) {
				orderInput = this.createOrderInput();
				orderDetailOutput = this.invokeOrderDetailMashup(orderInput,uiContext);	
			}
			else if (!SCUIUtils.isVoid(quoteOutputNs)) {
				// The stored value must be a DOM Element; any other type fails the cast with
				// ClassCastException, which neither catch block handles.
				Element inputEl = (Element)uiContext.getAttribute(quoteOutputNs);
				// If nothing is stored under that name, no mashup runs and orderDetailOutput stays
				// null.
				if (!SCUIUtils.isVoid(inputEl)) {
					orderDetailOutput = this.invokeOrderDetailMashup(inputEl,uiContext);	
					// Both the field and the request attribute "orderHeaderKey" then carry the key
					// taken from the mashup output.
					orderHeaderKey = SCXmlUtil.getAttribute(orderDetailOutput, "OrderHeaderKey");
					uiContext.getRequest().setAttribute("orderHeaderKey", orderHeaderKey);
				}
			}
			
			// Runs even when neither branch invoked the mashup, in which case null is passed as
			// the output.
			this.processOutput(orderDetailOutput,uiContext);
			
			if (SCUIUtils.isVoid(result)) {
				result = "success";
			}

			return result;

		} catch (SCUIMashupException mashupEx) {
			// Replaces any earlier exception kept under SCUI_EXCEPTION_ATTR before returning the
			// MASHUPERROR result name.
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger
						.error("SCUIXAPIMashupAction: SCUIMashupException has occurred."
								+ mashupEx.getExceptionString());
				logger.error("SCUIXAPIMashupAction: Throwing Exception.");
			}
			return "MASHUPERROR";
		} catch (APIManager.XMLExceptionWrapper xme) {
			// XML API failures are handled the same way but return APIERROR.
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			if (logger.isEnabledFor(YFCLogLevel.ERROR)) {
				logger.error("SCUIXAPIMashupAction: XMLExceptionWrapper has occurred." + xme.getMessage());
				logger.error("SCUIXAPIMashupAction: Throwing Exception.");
			}
			return "APIERROR";
		} 
	}

	/**
	 * Builds a new document whose root Order element carries only the current orderHeaderKey.
	 */
	private Element createOrderInput(){
		Element orderElem = SCXmlUtil.createDocument("Order").getDocumentElement();
		orderElem.setAttribute("OrderHeaderKey", orderHeaderKey);
		
		return orderElem;	
	}
	
	protected String fetchActionResult(Element inputEl, Element outputEl,
			SCUIContext uiContext) {
		return "success";
	}

	protected Element invokeMashup(Element inputEl, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(this.getMashupId(),
				inputEl, uiContext);
	}
	
	/**
	 * Calls the same configured mashup as invokeMashup and casts the helper's result to Element.
	 */
	protected Element invokeOrderDetailMashup(Element inputEl, SCUIContext uiContext) {
		return (Element) SCUIMashupHelper.invokeMashup(this.getMashupId(),
				inputEl, uiContext);
	}
	
	
	/**
	 * Delegates to SCUIXAPIActionUtils with the current mashup id and the Struts action name taken
	 * from the action context.
	 */
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		return SCUIXAPIActionUtils.validateMashup(getMashupId(), ServletActionContext
				.getContext().getName(), true);
	}

	protected void processOutput(Element outputEl, SCUIContext uiContext) {

		String outNS = getOutputNs();
		// Example: with outputNs void and a mashup configured with output namespace "Out", the
		// element is stored under "Out" and outputNs becomes "Out" for later calls.
		if (SCUIUtils.isVoid(outNS)) {
			outNS = SCUIXAPIMashupHandler.getOutputNs(uiContext, getMashupId());
			if (logger.isDebugEnabled()) {
				logger.debug("SCUIXAPIMashupAction: Output namespace is "
						+ outNS + " for mashup " + getMashupId());
			}
			this.setOutputNs(outNS);
		}

		// Re-reads the field so that a namespace resolved just above is used; if configuration
		// gives none, the output is not stored.
		if (!SCUIUtils.isVoid(this.getOutputNs())) {
			uiContext.setAttribute(this.getOutputNs(), outputEl);
		}
	}

	protected Element massageOutput(Element outputEl, SCUIContext uiContext) {
		return outputEl;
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

	/**
	 * @return Returns the orderHeaderKey.
	 */
	public String getOrderHeaderKey() {
		return orderHeaderKey;
	}

	/**
	 * @param orderHeaderKey
	 *            The orderHeaderKey to set.
	 */
	public void setOrderHeaderKey(String orderHeaderKey) {
		this.orderHeaderKey = orderHeaderKey;
	}

	/**
	 * @return Returns the mode.
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            The mode to set.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return Returns the uiAction.
	 */
	public String getUiAction()
	{
		return uiAction;
	}
	
		
	/**
	 * @param uiAction The uiAction to set. 
	 *         
	 */
	public void setUiAction(String uiAction) 
	{
		this.uiAction = uiAction;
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
	
	public String getQuoteOutputNs() {
		return quoteOutputNs;
	}

	public void setQuoteOutputNs(String quoteOutputNs) {
		this.quoteOutputNs = quoteOutputNs;
	}
	
	public String getOrigOrderHeaderKey() {
		return origOrderHeaderKey;
	}

	public void setOrigOrderHeaderKey(String origOrderHeaderKey) {
		this.origOrderHeaderKey = origOrderHeaderKey;
	}
	
	public String getOrderLineKey() {
		return orderLineKey;
	}

	public void setOrderLineKey(String orderLineKey) {
		this.orderLineKey = orderLineKey;
	}

	/*
	 * Overriding this method so that only acceptable parameters gets added into
	 * UI Context
	 */
	@Override
	public boolean acceptableParameterName(String parameterName) {
		// The parent's verdict is checked first, so a name it refuses stays refused.
		boolean isParamAcceptable = super
				.acceptableParameterName(parameterName);
		if (!isParamAcceptable) {
			return false;
		}
		if (PARAMETER_MASHUPID.equalsIgnoreCase(parameterName))
			return false;
		return true;
	}
	
}
