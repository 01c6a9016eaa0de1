/*
 * Rewrites a proposal API response so that the saved tree configuration, stored as XML text in the
 * order's references, is returned as JSON text. It finds the Order child, then its References, and
 * replaces the Value of the reference named SavedTreeConfig. All other output passes unchanged to
 * the base mashup.
 */
package com.obbenor.sfs.quote;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.commoncode.SFSGetConfigCommonCodeMashup;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogLevel;
import com.yantra.yfc.util.YFCException;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSGetProposalConfigurationMashup extends SCUIXAPIMashup {

	private final YFCLogCategory logger = YFCLogCategory.instance(SFSGetConfigCommonCodeMashup.class);

	@Override
	public Element massageOutput(Element outEl, SCUIMashupMetaData mashupMetaData, SCUIContext aContext) {
		Element orderElem = SCXmlUtil.getChildElement(outEl, "Order");
		Element refElem = SCXmlUtil.getChildElement(orderElem, "References");
		
		// Converts the saved tree configuration reference from XML to JSON
		Iterator<Element> refIter = SCXmlUtil.getChildren(refElem);
			while(refIter.hasNext())
			{
				Element reference = refIter.next();
				if(reference.getAttribute("Name").equals("SavedTreeConfig")){
					String xmlVal = reference.getAttribute("Value");
					try{
					// If the stored text cannot be parsed and a YFCException is thrown, the
					// reference keeps its original XML text and the error is only logged.
					Document docVal = YFCDocument.getDocumentFor(xmlVal).getDocument();
					String val = SCUIJSONUtils.getJSONFromXML(docVal, aContext);
					reference.setAttribute("Value", val);
					}
					catch(YFCException e)
					{
						if (logger.isEnabledFor(YFCLogLevel.ERROR))
					        logger.error(e);
					}
					// The loop stops at the first SavedTreeConfig match, so any later reference
					// with that name keeps its XML value.
					break;
				}				
			}
	
		return super.massageOutput(outEl, mashupMetaData, aContext);
	}
}
