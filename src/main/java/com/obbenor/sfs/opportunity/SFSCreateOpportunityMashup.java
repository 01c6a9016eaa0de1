package com.obbenor.sfs.opportunity;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.shared.SAASaveUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;

/**
 * This class extends <code>SCUIXAPIMashup</code> to save the newly created
 * opportunity as recently modified
 */
public class SFSCreateOpportunityMashup extends SCUIXAPIMashup {

    /**
     * This method overrides massageInput method of base class to invoke
     * super class method
     *
     */
    @Override
    public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        return super.massageInput(inputEl, mashupMetaData, uiContext);

    }

    /**
     * This method overrides massageOutput method of base class, generates the
     * string from output xml element of API and updates the recently created
     * opportunity as recently modified
     *
     */
    @Override
    public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {

        Element apiOutput = null;

        // The API may return the Opportunity either as the root or as a child of it, so both
        // shapes are accepted before reading its attributes.
        if (SCUIUtils.equals(outputEl.getNodeName(), "Opportunity")) {
            apiOutput = outputEl;
        } else {
            apiOutput = SCXmlUtils.getChildElement(outputEl, "Opportunity");
        }

        // These three attributes identify the opportunity in the recently modified entry; missing
        // ones come through as empty strings.
        String sOrgCode = apiOutput.getAttribute("EnterpriseCode");
        String sOpportunityKey = apiOutput.getAttribute("OpportunityKey");
        String sOpportunityName = apiOutput.getAttribute("OpportunityName");
        // Failing to record the recently modified entry is logged and swallowed so the created
        // opportunity still reaches the caller unchanged.
        try {
        	String sData = SAASaveUtils.getDefinitionString("OPPORTUNITY", sOpportunityKey, sOrgCode, sOpportunityName, null);
            SAASaveUtils.updateRecentlyModified(uiContext, sData,
                    "SFSSYS00001");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputEl;
    }

}
