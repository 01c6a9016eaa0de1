// Stand-in for the request validation switch (com.obbenor.security.dv.web.SCUIWebValidationUtils).
package com.obbenor.security.dv.web;

import com.obbenor.ui.web.framework.utils.SCUIUtils;

import javax.servlet.ServletContext;

public class SCUIWebValidationUtils {

	/**
	 * True when the context parameter "suppress-request-validation" is Y or true.
	 */
	public static boolean suppressRequestValidation(ServletContext servletContext) {
		return SCUIUtils.isTrue(servletContext.getInitParameter("suppress-request-validation"));
	}
}
