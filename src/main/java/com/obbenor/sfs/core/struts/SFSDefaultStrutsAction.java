/*
 * Struts action that does no work and always returns the "success" result.
 */
package com.obbenor.sfs.core.struts;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIAction;

public class SFSDefaultStrutsAction extends SCUIAction {

	@Override
	protected String onExecute(SCUIContext uiContext) {		
		return "success";
	}

}
