package com.obbenor.integration.sfdc;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.sforce.soap.partner.SoapBindingStub;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the SFDC session of a login that came from SFDC, and reaches SFDC through the partner
 * binding. SFSPostAuthProvider and SFSRefreshSFDCSession call these methods by reflection.
 */
public class SFDCIntegrationUtils {

	/** Session attribute compared by SFSCSRFTokenValidator with the "sessionID" parameter. */
	private static final String SFDC_SESSION_ID = "SFDC_SESSION_ID";
	private static final String SFDC_SERVER_URL = "SFDC_SERVER_URL";

	/**
	 * Keeps the "sessionID" and "serverURL" request parameters in the session.
	 */
	public static void setSessionParams(HttpServletRequest request) {
		// getSession() creates a session when none exists, so the values are kept even on the
		// first request. A missing parameter gives null, and setting a null attribute removes any
		// earlier value.
		HttpSession session = request.getSession();
		session.setAttribute(SFDC_SESSION_ID, request.getParameter("sessionID"));
		session.setAttribute(SFDC_SERVER_URL, request.getParameter("serverURL"));
	}

	/**
	 * Marks the session as opened from SFDC.
	 */
	public static void processURIforSFDC(HttpServletRequest request) {
		request.getSession().setAttribute("ParentApp", "SFDC");
	}

	/**
	 * Copies the SFDC session id and server address into the framework's local session.
	 */
	public static void setSFDCParamsInWUFSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// This copies from the HTTP session, so setSessionParams must run first. Otherwise both
		// local attributes are set from null.
		SCUILocalSession localSession = SCUIContextHelper.getUIContext(request, null).getLocalSession();
		localSession.setAttribute(SFDC_SESSION_ID, session.getAttribute(SFDC_SESSION_ID));
		localSession.setAttribute(SFDC_SERVER_URL, session.getAttribute(SFDC_SERVER_URL));
	}

	/**
	 * The partner binding for the session's SFDC server and session id.
	 */
	public static SoapBindingStub getPartnerSoapBinding(HttpServletRequest request) {
		// Both values are null until setSessionParams has run on this session.
		HttpSession session = request.getSession();
		return new SoapBindingStub((String) session.getAttribute(SFDC_SERVER_URL),
				(String) session.getAttribute(SFDC_SESSION_ID));
	}

	/**
	 * Asks SFDC for the current user, which keeps the SFDC session alive.
	 */
	public static String getSFDCUserFromSession(SoapBindingStub binding) throws RemoteException {
		// Each call is a round trip to SFDC. It fails with RemoteException when SFDC cannot be
		// reached or the session id is refused.
		return binding.getUserInfo();
	}
}
