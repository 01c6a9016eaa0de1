/*
 * Passes quote-modification input through unchanged. On output, it records the modified quote in
 * the recently modified list, building the entry from the EnterpriseCode, OrderHeaderKey and
 * OrderName attributes on the output root.
 */
package com.obbenor.sfs.quote;

import com.obbenor.shared.SAASaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

public class SFSModifyQuoteMashup extends SCUIXAPIMashup {

	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}

	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

		String sOrgCode = outputEl.getAttribute("EnterpriseCode");
		String sOrderHeaderKey = outputEl.getAttribute("OrderHeaderKey");
		String sOrderName = outputEl.getAttribute("OrderName");
		// Any exception raised while building or saving the entry is printed and swallowed, so the
		// API output is still returned unchanged when the list is not updated.
		try {
			String sData = SAASaveUtils.getDefinitionString("QUOTE", sOrderHeaderKey, sOrgCode, sOrderName, null);
			SAASaveUtils.updateRecentlyModified(uiContext, sData, "SFSSYS00001");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputEl;
	}

}
