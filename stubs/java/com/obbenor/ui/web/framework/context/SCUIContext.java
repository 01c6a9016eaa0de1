// Stand-in for the framework's request context (com.obbenor.ui.web.framework.context.SCUIContext).
package com.obbenor.ui.web.framework.context;

import com.obbenor.ui.web.framework.SCUILocalSession;
import com.obbenor.ui.web.framework.extensions.ISCUITransactionContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SCUIContext {

	/** Session attribute holding the login id. */
	public static final String LOGIN_ID = "SCUILoginId";

	private static final String LOCAL_SESSION = "SCUILocalSession";
	private static final String TRANSACTION = "SCUITransactionContext";

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public SCUIContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/** The logged-in user. */
	public class SecurityContext {
		public String getLoginId() {
			HttpSession session = request.getSession(false);
			return session == null ? null : (String) session.getAttribute(LOGIN_ID);
		}
	}

	/** The web side of the request. */
	public class WebContext {
		public HttpServletRequest getRequest() {
			return request;
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public HttpSession getSession() {
		return request.getSession();
	}

	public ServletContext getServletContext() {
		return request.getServletContext();
	}

	public synchronized SCUILocalSession getLocalSession() {
		SCUILocalSession local = (SCUILocalSession) getSession().getAttribute(LOCAL_SESSION);
		if (local == null) {
			local = new SCUILocalSession();
			getSession().setAttribute(LOCAL_SESSION, local);
		}
		return local;
	}

	public Object getAttribute(String name) {
		return request.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public void replaceAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	/**
	 * The request's transaction; created when asked to, else null while there is none.
	 */
	public ISCUITransactionContext getTransactionContext(boolean create) {
		ISCUITransactionContext tx = (ISCUITransactionContext) request.getAttribute(TRANSACTION);
		if (tx == null && create) {
			tx = new ISCUITransactionContext();
			request.setAttribute(TRANSACTION, tx);
		}
		return tx;
	}

	public SecurityContext getSecurityContext() {
		return new SecurityContext();
	}

	public WebContext getWebContext() {
		return new WebContext();
	}
}
