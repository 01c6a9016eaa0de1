// Stand-in for the framework's CSRF check (com.obbenor.ui.web.platform.security.SCUICSRFTokenValidator).
package com.obbenor.ui.web.platform.security;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;

public class SCUICSRFTokenValidator {

	/** Request parameter carrying the token. */
	public static final String TOKEN_PARAMETER = "SCUICSRFToken";
	/** Session attribute holding the token issued at login. */
	public static final String TOKEN_ATTRIBUTE = "SCUICSRFToken";

	/**
	 * Passes when the token parameter equals the session's token.
	 */
	public SCUISecurityResponse validate(SCUIContext uiContext) {
		Object expected = uiContext.getSession().getAttribute(TOKEN_ATTRIBUTE);
		String sent = uiContext.getRequest().getParameter(TOKEN_PARAMETER);
		if (expected != null && expected.equals(sent))
			return new SCUISecurityResponse(true, null);
		return new SCUISecurityResponse(false, "csrf_token_validation_failed");
	}
}
