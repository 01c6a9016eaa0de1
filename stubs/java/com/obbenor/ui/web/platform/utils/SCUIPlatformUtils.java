// Stand-in for the framework's API helpers (com.obbenor.ui.web.platform.utils.SCUIPlatformUtils); calls the API
// server stand-in.
package com.obbenor.ui.web.platform.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import org.w3c.dom.Element;

public class SCUIPlatformUtils {

	public static YFCElement getYFCElementFor(Element elem) {
		return elem == null ? null : new YFCElement(elem);
	}

	public static YFCElement invokeXAPI(APICall apiCall, YFCElement input, SCUIContext uiContext) {
		Element template = apiCall.getTemplate() == null ? null : (Element) apiCall.getTemplate().getDOMNode();
		return new YFCElement(APIManager.getInstance().invoke(apiCall.getApiName(),
				input == null ? null : (Element) input.getDOMNode(), template));
	}

	/**
	 * The stand-in has one API server, so every endpoint reaches it.
	 */
	public static YFCElement invokeXAPI(APICall apiCall, YFCElement input, SCUIContext uiContext, String endpoint) {
		return invokeXAPI(apiCall, input, uiContext);
	}
}
