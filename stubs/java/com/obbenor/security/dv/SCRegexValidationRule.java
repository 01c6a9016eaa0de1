// Stand-in for the whitelist validation rule (com.obbenor.security.dv.SCRegexValidationRule).
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SCRegexValidationRule implements ISCValidationRule {

	private final List<Pattern> whitelist = new ArrayList<Pattern>();
	private boolean allowNull;
	private String name;

	public void addWhitelistPattern(String pattern) {
		whitelist.add(Pattern.compile(pattern, Pattern.DOTALL));
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Accepts a value that fully matches one whitelist pattern, and null when null is allowed.
	 */
	@Override
	public boolean isValid(String value) {
		if (value == null)
			return allowNull;
		for (Pattern p : whitelist)
			if (p.matcher(value).matches())
				return true;
		return false;
	}
}
