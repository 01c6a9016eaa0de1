// Stand-in for the framework's generic mashup action (com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction).
package com.obbenor.ui.web.platform.struts;

import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupHandler;
import com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public class SCUIXAPIMashupAction extends SCUIAction {

	private static final long serialVersionUID = 1L;

	private String mashupId;
	private String inputNs;
	private String outputNs;

	/**
	 * Runs the configured mashup on the input found under the input namespace and keeps its
	 * output as the context attribute named by the output namespace (both default to the mashup's).
	 */
	@Override
	protected String onExecute(SCUIContext uiContext) {
		validateMashup(uiContext, true);
		try {
			String ns = SCUIUtils.isVoid(getInputNs()) ? SCUIXAPIMashupHandler.getInputNs(uiContext, getMashupId()) : getInputNs();
			Element input = massageInput(SCUIXAPIActionUtils.getInputElement(uiContext, ns), uiContext);
			Element output = massageOutput((Element) SCUIMashupHelper.invokeMashup(getMashupId(), input, uiContext), uiContext);
			processOutput(output, uiContext);
			return "success";
		} catch (SCUIMashupException e) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
			return "MASHUPERROR";
		} catch (APIManager.XMLExceptionWrapper e) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", e);
			return "APIERROR";
		}
	}

	@Override
	protected void processOutput(Element outputEl, SCUIContext uiContext) {
		String ns = SCUIUtils.isVoid(outputNs) ? SCUIXAPIMashupHandler.getOutputNs(uiContext, getMashupId()) : outputNs;
		if (!SCUIUtils.isVoid(ns))
			uiContext.setAttribute(ns, outputEl);
	}

	@Override
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		return SCUIXAPIActionUtils.validateMashup(getMashupId(), ServletActionContext.getContext().getName(), throwEx);
	}

	/**
	 * The mashup id comes from struts.xml only, never from the request.
	 */
	@Override
	public boolean acceptableParameterName(String parameterName) {
		return !"mashupId".equalsIgnoreCase(parameterName);
	}

	public String getMashupId() {
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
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
}
