// Stand-in for the framework's mashup helpers (com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils).
package com.obbenor.ui.web.platform.utils;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SCUIXAPIMashupUtils {

	public static SCUIMashupMetaData getMashupMetadata(SCUIContext uiContext, String mashupId) {
		return SCUIMashupHelper.getMashupMetaData(mashupId);
	}

	public static String getEndpoint(SCUIMashupMetaData mashupMetaData) {
		return mashupMetaData.getMashupElement().getAttribute("endpoint");
	}

	/**
	 * One multiApi call holding, for each leaf, its mashup's API with the leaf's input.
	 */
	public static Element invokeMultiXAPICall(SCUIContext uiContext, String endpoint, ArrayList<SCUIXAPIMashupLeaf> leaves) {
		Element multiApi = SCXmlUtil.createDocument("MultiApi").getDocumentElement();
		for (SCUIXAPIMashupLeaf leaf : leaves) {
			Element api = SCXmlUtil.importElement(multiApi,
					SCXmlUtil.getChildElement(leaf.getLeafMetaData().getMashupMetaData().getMashupElement(), "API"));
			Element input = SCXmlUtil.getChildElement(api, "Input", true);
			while (input.getFirstChild() != null)
				input.removeChild(input.getFirstChild());
			SCXmlUtil.importElement(input, SFSUtils.resolveDynamicBinding(leaf.getInputElement(), uiContext));
		}
		return APIManager.getInstance().invoke("multiApi", multiApi, null);
	}
}
