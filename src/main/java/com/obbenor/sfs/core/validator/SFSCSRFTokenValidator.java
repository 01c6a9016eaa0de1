/*
 * Validates CSRF by first deferring to the platform validator and, only when that rejects the
 * request, accepting it instead if the request's sessionID parameter matches the SFDC_SESSION_ID
 * attribute stored in the HTTP session.
 */
package com.obbenor.sfs.core.validator;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.platform.security.SCUICSRFTokenValidator;
import com.yantra.yfc.util.YFCCommon;

public class SFSCSRFTokenValidator extends SCUICSRFTokenValidator
{
	@Override
	public SCUISecurityResponse validate(SCUIContext uiContext)
	{
        SCUISecurityResponse originalResponse = super.validate(uiContext);
        if(originalResponse.getReturnStatus()) {
        	return originalResponse;
        } else { // failed to validate by default
        	return SFDCSessionValidatorResponse(uiContext);
        }
	}

	private SCUISecurityResponse SFDCSessionValidatorResponse(SCUIContext uiContext) {
		SCUISecurityResponse successResponse = new SCUISecurityResponse(true, null);
		SCUISecurityResponse failedResponse = new SCUISecurityResponse(false, null);
		// Failure carries the message key csrf_token_validation_failed, while success carries no
		// message.
		failedResponse.setErrorMessage("csrf_token_validation_failed");
		
		String requestSFDCSessionId = uiContext.getRequest().getParameter("sessionID");
		String savedSFDCSessionId = (String) uiContext.getSession().getAttribute("SFDC_SESSION_ID");
		
		// Rejects when either value is void or the two differ; equals is case-sensitive, so "abc"
		// against "ABC" fails.
		if(YFCCommon.isVoid(requestSFDCSessionId) 
				|| YFCCommon.isVoid(savedSFDCSessionId)
				|| !requestSFDCSessionId.equals(savedSFDCSessionId)) {
			return failedResponse;
		}
		
		return successResponse;
    }

}
