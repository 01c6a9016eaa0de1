// Stand-in for the framework's mashup namespace lookup (com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupHandler).
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

public class SCUIXAPIMashupHandler {

	/**
	 * The mashup's inputNS attribute.
	 */
	public static String getInputNs(SCUIContext uiContext, String mashupId) {
		return SCUIMashupHelper.getMashupMetaData(mashupId).getMashupElement().getAttribute("inputNS");
	}

	/**
	 * The mashup's outputNS attribute.
	 */
	public static String getOutputNs(SCUIContext uiContext, String mashupId) {
		return SCUIMashupHelper.getMashupMetaData(mashupId).getMashupElement().getAttribute("outputNS");
	}
}
