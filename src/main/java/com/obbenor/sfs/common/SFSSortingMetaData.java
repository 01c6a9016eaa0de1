package com.obbenor.sfs.common;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Element;

/**
 * Mashup returning sorting-order metadata whose Display keys are replaced by their localized text.
 */
public class SFSSortingMetaData implements ISCUIMashup {

    @Override
    public Object execute(Object input, SCUIMashupMetaData mashupMetaData,
            SCUIContext uiContext) {

        // Location of metadata in the web application
        String path = "/sfs/metadata/sortingorder/";

        // Retrieve metadata
        Element elem = SFSMetaDataHelper.getData(uiContext, path, (String)input);
        // input is the metadata file name without ".xml"; an unknown name gives a null element
        // here, and then there is no output.
        if (elem == null) {
            return null;
        }
        YFCElement mData = SCUIPlatformUtils.getYFCElementFor(elem);

        // Localize metadata
        YFCIterable<YFCElement> attributeNodeList = mData.getChildren("OrderBy");
        while(attributeNodeList.hasNext()) {
            YFCElement element = attributeNodeList.next();

            //Localize Displayed Values
            String displayKey = element.getAttribute("Display");
            String localizedDisplay = SCUILocalizationHelper.getString(uiContext, displayKey);
            // Safe to change in place because getData hands back a copy, not the cached element.
            element.setAttribute("Display", localizedDisplay);
        }

        // Reparsing the serialized string returns a DOM Element in a fresh document, which is what
        // the mashup caller receives.
        return YFCDocument.getDocumentFor(mData.getString()).getDocument().getDocumentElement();
    }
}
