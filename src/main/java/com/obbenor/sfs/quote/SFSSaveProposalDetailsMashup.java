/*
 * Prepares proposal details for saving by turning the SavedTreeConfig reference value from JSON
 * text back into XML text, which reverses the conversion done when a proposal configuration is
 * read.
 */
package com.obbenor.sfs.quote;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSSaveProposalDetailsMashup extends SCUIXAPIMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		Element refElem = SCXmlUtil.getChildElement(inputEl, "References");

		// Converts the saved tree configuration reference from JSON to XML
		Iterator<Element> refIter = SCXmlUtil.getChildren(refElem);
		while (refIter.hasNext()) {
			Element reference = refIter.next();
			// Only the first SavedTreeConfig reference is converted, because the loop breaks after
			// it. Other references and attributes reach the base class untouched.
			if (reference.getAttribute("Name").equals("SavedTreeConfig")) {
				String jsonVal = reference.getAttribute("Value");
				Document doc = SCUIJSONUtils.getXmlFromJSON(jsonVal);
				reference.setAttribute("Value", SCXmlUtil.getString(doc));
				break;
			}
		}

		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

}
