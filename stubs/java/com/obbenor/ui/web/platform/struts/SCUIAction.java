// Stand-in for the framework's base Struts action (com.obbenor.ui.web.platform.struts.SCUIAction).
package com.obbenor.ui.web.platform.struts;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.ParameterNameAware;

import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Element;

public abstract class SCUIAction extends ActionSupport implements ParameterNameAware {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the request's context and answers onExecute.
	 */
	@Override
	public String execute() {
		SCUIContext uiContext = SCUIContextHelper.getUIContext(ServletActionContext.getRequest(),
				ServletActionContext.getResponse());
		return onExecute(uiContext);
	}

	protected abstract String onExecute(SCUIContext uiContext);

	protected void processOutput(Element outputEl, SCUIContext uiContext) {
	}

	protected Element massageInput(Element inputEl, SCUIContext uiContext) {
		return inputEl;
	}

	protected Element massageOutput(Element outputEl, SCUIContext uiContext) {
		return outputEl;
	}

	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		return true;
	}

	@Override
	public boolean acceptableParameterName(String parameterName) {
		return true;
	}
}
