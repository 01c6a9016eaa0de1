// Stand-in for the framework's security answer (com.obbenor.ui.web.framework.security.SCUISecurityResponse).
package com.obbenor.ui.web.framework.security;

public class SCUISecurityResponse {

	private boolean returnStatus;
	private String errorMessage;

	public SCUISecurityResponse(boolean returnStatus, String errorMessage) {
		this.returnStatus = returnStatus;
		this.errorMessage = errorMessage;
	}

	public boolean getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(boolean returnStatus) {
		this.returnStatus = returnStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
