/*
 * Supplies validation rules for a request parameter. When the trimmed value is wrapped in braces
 * or brackets, like a JSON object or array, the validator's rules are extended with a regex
 * whitelist rule built from the configured character list and returned. Any other value gets the
 * platform adapter's rules.
 */
package com.obbenor.sfs.dv.security;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.sfs.helpers.SFSUIValidationDataHelper;
import com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SFSParamValueValidationAdapter extends SCUIImplParamValueValidationAdapter
{
	@Override
	public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator, HttpServletRequest request, HttpServletResponse response) {
		ArrayList<ISCValidationRule> rules = validator.getRules(name, this.getInputType());
		String sValue = request.getParameter(name);
		// Null or blank values skip the bracket check; "  [1,2] " is trimmed to "[1,2]" and
		// treated as an array.
		if (( sValue != null) && !sValue.trim().equals("")) { 
			sValue = sValue.trim();
			// JSON-like values are checked against the configured character whitelist
			if ( ( sValue.startsWith("{") && sValue.endsWith("}") ) || (sValue.startsWith("[") && sValue.endsWith("]"))){
				SFSUIValidationDataHelper validationHelper = SFSUIValidationDataHelper.getSFSUIValidationDataHelper();
				String requestParamCharList = validationHelper.getRequestParamCharList();
				
				SCRegexValidationRule rule = new SCRegexValidationRule();
				rule.addWhitelistPattern(requestParamCharList);
				// The added rule accepts a null value.
				rule.setAllowNull(true);
				rule.setName(name);
				
				rules.add(rule);
				return rules;
			}
		}
		getDatatypeName(name, request, response);
		return super.getValidationRules(name, validator, request, response);
	}
}
