// Stand-in for the framework's action helpers (com.obbenor.ui.web.platform.utils.SCUIXAPIActionUtils).
package com.obbenor.ui.web.platform.utils;

import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

public class SCUIXAPIActionUtils {

	/**
	 * The JSON request parameter of that name as XML, else the context attribute of that name.
	 */
	public static Element getInputElement(SCUIContext uiContext, String ns) {
		if (SCUIUtils.isVoid(ns))
			return null;
		String json = uiContext.getRequest().getParameter(ns);
		if (!SCUIUtils.isVoid(json))
			return SCUIJSONUtils.getXmlFromJSON(json).getDocumentElement();
		Object attr = uiContext.getAttribute(ns);
		return attr instanceof Element ? (Element) attr : null;
	}

	/**
	 * Fails on a void or unknown mashup id: throws SCUIException when asked to, else answers false.
	 */
	public static boolean validateMashup(String mashupId, String actionName, boolean throwEx) {
		boolean valid = !SCUIUtils.isVoid(mashupId);
		if (valid) {
			try {
				SCUIMashupHelper.getMashupMetaData(mashupId);
			} catch (SCUIMashupException e) {
				valid = false;
			}
		}
		if (!valid && throwEx) {
			SCUIException ex = new SCUIException("invalid mashup id for action.");
			ex.setAttribute("actionId", actionName);
			throw ex;
		}
		return valid;
	}
}
