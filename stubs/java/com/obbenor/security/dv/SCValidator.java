// Stand-in for the request validation configuration (com.obbenor.security.dv.SCValidator): no rules are configured.
package com.obbenor.security.dv;

import java.util.ArrayList;

public class SCValidator {

	public ArrayList<ISCValidationRule> getRules(String name, String inputType) {
		return new ArrayList<ISCValidationRule>();
	}
}
