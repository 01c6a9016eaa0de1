/*
 * Mashup action whose input namespace is read indirectly: the name supplied by the parent class is
 * treated as a request parameter, and that parameter's value is returned as the namespace.
 */
package com.obbenor.sfs.core.struts.quote;

import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class SFSAfterModifyQuoteAction extends SCUIXAPIMashupAction {

	private static final long serialVersionUID = 5984392650121074393L;

	@Override
	public String getInputNs()
	{

		HttpServletRequest request = ServletActionContext.getRequest();
		String inputNs = super.getInputNs();
		return request.getParameter(inputNs);

	}


}
