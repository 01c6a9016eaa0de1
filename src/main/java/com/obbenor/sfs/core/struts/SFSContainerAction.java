/*
 * Struts container action that splits the mapped action name on "/" into a namespace under "/sfs"
 * and an action name, and publishes both as request attributes for the page that renders the
 * container. It also copies any parent application code into the HTTP session and switches the
 * result to SFDC_SUCCESS when that code is SFDC. onExecute returns MASHUPERROR or APIERROR when
 * processURI throws the matching exception, after storing the exception under SCUI_EXCEPTION_ATTR.
 * The mashup hook overrides pass input and output through unchanged and accept any mashup.
 */
package com.obbenor.sfs.core.struts;

import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.struts.SCUIAction;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.ui.backend.util.APIManager;
import com.yantra.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.mapper.ActionMapping;
import org.w3c.dom.Element;

/*
 * SFSContainerAction which sets the request attributes sfsNs and sfsAction.
 */

public class SFSContainerAction extends SCUIAction {

	private static final long serialVersionUID = -3289620055033575204L;
	private static YFCLogCategory cat = new YFCLogCategory(SFSContainerAction.class.getName());
	public static final String MASHUPERROR = "MASHUPERROR";
	public static final String APIERROR = "APIERROR";
	/**
	 * Instance state; once processURI sets it to SFDC_SUCCESS, nothing in this class sets it back
	 * to success.
	 */
	private String returnCode = "success";
	
	@Override
	protected String onExecute(SCUIContext uiContext) {
		try{
			processURI(uiContext);
		}catch (SCUIMashupException mashupEx) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", mashupEx);
			return MASHUPERROR;
		} catch (APIManager.XMLExceptionWrapper xme) {
			uiContext.replaceAttribute("SCUI_EXCEPTION_ATTR", xme);
			return APIERROR;
		}
		
		return returnCode;
	}
	
	protected void processURI(SCUIContext uiContext){
		ActionMapping mapping = ServletActionContext.getActionMapping();
		String sfsNS = null;
		String action = null;
		String actionURL = mapping.getName();
		// Traced examples: "a/b" gives namespace "/sfs" and action "b"; "a/b/c" gives "/sfs/b" and
		// "c"; a name with no slash or more than two leaves both null.
		String[] array = actionURL.split("/");
		HttpServletRequest request = uiContext.getRequest();
		String parentAppCode=SFSUtils.getParentAppContext(uiContext);
		if(!YFCCommon.isVoid(parentAppCode))
		{
			uiContext.getSession().setAttribute("ParentApp", parentAppCode);
			if(parentAppCode.equals("SFDC")) {
				
				returnCode = "SFDC_SUCCESS";
					
			}
		}
			
		if(array.length == 2 ){
			sfsNS = "/sfs";
			action = array[1];
			
		}else if(array.length == 3){
			action = array[2];
			sfsNS = ("/sfs" +"/"+ array[1] );
		}		
		
		// Both values are set together or not at all above, so this falls back to the home action
		// under "/sfs" whenever the name did not split into two or three parts.
		if(SCUIUtils.isVoid(action) && SCUIUtils.isVoid(sfsNS)){
			action = "home";
			sfsNS = "/sfs";
		}				
		request.setAttribute("sfsAction", action);
		request.setAttribute("sfsNs",sfsNS);
	}
	
	@Override
	protected void processOutput(Element outputEl, SCUIContext uiContext) {	

		
	}

	@Override
	protected Element massageInput(Element input, SCUIContext uiContext) {		
		return input;
	}

	@Override
	protected Element massageOutput(Element output, SCUIContext uiContext) {		
		
		return output;
	}

	@Override
	protected boolean validateMashup(SCUIContext uiContext, boolean throwEx) {
		return true;
	}	
	
}
