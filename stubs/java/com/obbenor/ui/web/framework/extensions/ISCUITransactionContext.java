// Stand-in for the framework's transaction handle (com.obbenor.ui.web.framework.extensions.ISCUITransactionContext):
// the API stand-in applies writes at once, so this only records the state.
package com.obbenor.ui.web.framework.extensions;

public class ISCUITransactionContext {

	private String state = "NEW";

	public void begin() {
		state = "BEGUN";
	}

	public void commit() {
		state = "COMMITTED";
	}

	public void rollback() {
		state = "ROLLED_BACK";
	}

	public void end() {
		state = "ENDED";
	}
}
