// Stand-in for the request value validation rule type (com.obbenor.security.dv.ISCValidationRule).
package com.obbenor.security.dv;

public interface ISCValidationRule {

	/**
	 * Whether the rule accepts the value.
	 */
	boolean isValid(String value);
}
