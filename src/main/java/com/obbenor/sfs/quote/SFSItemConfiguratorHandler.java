/*
 * Rebuilds an order line element from the JSON kept in the session under inputObj. It then sets
 * the ConfigXML request parameter as that element's BOMXML attribute and exposes the element to
 * the view as bomDetailsOutput.
 */
package com.obbenor.sfs.quote;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;

import org.w3c.dom.Element;

public class SFSItemConfiguratorHandler extends SCUIAction {

	protected String onExecute(SCUIContext uiContext) {
		String bom=uiContext.getRequest().getParameter("ConfigXML");
		String inputObj=(String)uiContext.getSession().getAttribute("inputObj");
		Element elem = SCUIJSONUtils.getXmlFromJSON(inputObj, "OrderLineElem", null, uiContext).getDocumentElement();
		elem.setAttribute("BOMXML", bom);
		uiContext.setAttribute("bomDetailsOutput", elem);	
		
		return "success";
	}

}
