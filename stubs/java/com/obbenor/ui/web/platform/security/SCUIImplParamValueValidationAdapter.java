// Stand-in for the framework's parameter validation adapter
// (com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter).
package com.obbenor.ui.web.platform.security;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIImplParamValueValidationAdapter {

	public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator,
			HttpServletRequest request, HttpServletResponse response) {
		return validator.getRules(name, getInputType());
	}

	protected String getInputType() {
		return "parameter";
	}

	/**
	 * No type configuration is there to read, so no data type is known.
	 */
	protected String getDatatypeName(String name, HttpServletRequest request, HttpServletResponse response) {
		return null;
	}
}
