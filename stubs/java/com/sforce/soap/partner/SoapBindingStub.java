// Stand-in for the SFDC partner API binding (com.sforce.soap.partner.SoapBindingStub); uses no network: it knows
// only the server address and session id it was built with.
package com.sforce.soap.partner;

import java.rmi.RemoteException;

public class SoapBindingStub {

	private final String serverUrl;
	private final String sessionId;

	public SoapBindingStub(String serverUrl, String sessionId) {
		this.serverUrl = serverUrl;
		this.sessionId = sessionId;
	}

	/**
	 * The user call that keeps the session alive: answers the session id it serves, and refuses
	 * an empty session id.
	 */
	public String getUserInfo() throws RemoteException {
		// Answers the session id as a String, unlike the partner API, whose getUserInfo asks the
		// server and returns a GetUserInfoResult.
		if (sessionId == null || sessionId.trim().isEmpty())
			throw new RemoteException("INVALID_SESSION_ID: no SFDC session for " + serverUrl);
		return sessionId;
	}
}
