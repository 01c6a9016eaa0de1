// Stand-in for the framework's API-calling mashup (com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup).
package com.obbenor.ui.web.platform.mashup;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;

import org.w3c.dom.Element;

public class SCUIXAPIMashup implements ISCUIMashup {

	/**
	 * Input (or a copy of the API's Input) through massageInput and the {name} bindings to the API,
	 * then the answer through massageOutput; with no input left the API is not called.
	 */
	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		if (input != null && !(input instanceof Element))
			throw new SCUIMashupException("Input to a XAPI Mashup should be of type Element.");
		Element apiEl = SCXmlUtil.getChildElement(mashupMetaData.getMashupElement(), "API");
		if (apiEl == null)
			throw new SCUIMashupException("NO XAPI Element is found inside metadata for XAPI mashup.");
		APICall apiCall = new APICall(new YFCElement(apiEl));
		Element inputEl = input != null ? (Element) input
				: apiCall.getInput() == null ? null : SCXmlUtil.getCopy((Element) apiCall.getInput().getDOMNode());
		inputEl = massageInput(inputEl, mashupMetaData, uiContext);
		if (inputEl != null)
			inputEl = SFSUtils.resolveDynamicBinding(inputEl, uiContext);
		Element out = inputEl == null ? null
				: (Element) SCUIPlatformUtils.invokeXAPI(apiCall, new YFCElement(inputEl), uiContext).getDOMNode();
		return massageOutput(out, mashupMetaData, uiContext);
	}

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return inputEl;
	}

	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return outEl;
	}
}
