// Stand-in for the framework's login and request security filter (the platform's sign-in service cannot be had):
// POST /login checks the User record of the API server stand-in, then every request needs that login, POSTs pass
// the CSRF validator and parameters pass the validation adapter named in web.xml.
package com.obbenor.ui.web.framework.security;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.security.SCUICSRFTokenValidator;
import com.obbenor.ui.web.platform.security.SCUIImplParamValueValidationAdapter;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class SCUISecurityFilter implements Filter {

	private SCUICSRFTokenValidator csrfValidator;
	private SCUIImplParamValueValidationAdapter validationAdapter;
	private ISCUIPostAuthenticationProvider postAuthProvider;

	/**
	 * Creates the classes that web.xml names, once.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		csrfValidator = (SCUICSRFTokenValidator) create(filterConfig, "csrf-validator");
		validationAdapter = (SCUIImplParamValueValidationAdapter) create(filterConfig, "param-validation-adapter");
		postAuthProvider = (ISCUIPostAuthenticationProvider) create(filterConfig, "post-auth-provider");
		postAuthProvider.init();
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		boolean post = "POST".equals(request.getMethod());
		if (post && request.getRequestURI().equals(request.getContextPath() + "/login")) {
			login(request, response);
			return;
		}
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute(SCUIContext.LOGIN_ID) == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "login required");
			return;
		}
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		if (post) {
			SCUISecurityResponse check = csrfValidator.validate(uiContext);
			if (!check.getReturnStatus()) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, check.getErrorMessage());
				return;
			}
		}
		if (!SCUIWebValidationUtils.suppressRequestValidation(request.getServletContext())) {
			for (String name : Collections.list(request.getParameterNames())) {
				for (ISCValidationRule rule : validationAdapter.getValidationRules(name, new SCValidator(), request, response)) {
					for (String value : request.getParameterValues(name)) {
						if (!rule.isValid(value)) {
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "invalid value for " + name);
							return;
						}
					}
				}
			}
		}
		chain.doFilter(request, response);
	}

	/**
	 * Checks the User record, starts a fresh session and runs the post-authentication provider.
	 */
	private void login(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String loginId = request.getParameter("UserId");
		String password = request.getParameter("Password");
		Element user = null;
		if (loginId != null && password != null) {
			Element example = SCXmlUtil.createDocument("User").getDocumentElement();
			example.setAttribute("Loginid", loginId);
			for (Element u : SCXmlUtil.getChildren(APIManager.getInstance().invoke("getUserList", example, null), "User"))
				if (loginId.equals(u.getAttribute("Loginid")) && password.equals(u.getAttribute("Password")))
					user = u;
		}
		if (user == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "wrong user or password");
			return;
		}
		HttpSession old = request.getSession(false);
		if (old != null)
			old.invalidate();
		HttpSession session = request.getSession(true);
		session.setAttribute(SCUIContext.LOGIN_ID, loginId);
		session.setAttribute(SCUIAuthorizationHelper.PERMISSIONS, user.getAttribute("Permissions"));
		session.setAttribute(SCUICSRFTokenValidator.TOKEN_ATTRIBUTE, UUID.randomUUID().toString());
		Element orgExample = SCXmlUtil.createDocument("Organization").getDocumentElement();
		orgExample.setAttribute("OrganizationCode", user.getAttribute("OrganizationCode"));
		List<Element> orgs = SCXmlUtil.getChildren(APIManager.getInstance().invoke("getOrganizationList", orgExample, null), null);
		if (!orgs.isEmpty())
			session.setAttribute("CurrentOrganization", new YFCElement(SCXmlUtil.getCopy(orgs.get(0))));
		request.setAttribute("SCUI_SECURITY_RESPONSE", new SCUISecurityResponse(true, null));
		SCUISecurityResponse answer = postAuthProvider.postAuthenticate(SCUIContextHelper.getUIContext(request, response));
		if (!answer.getReturnStatus()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, answer.getErrorMessage());
			return;
		}
		response.setContentType("text/plain");
		response.getWriter().write(SCUICSRFTokenValidator.TOKEN_PARAMETER + "=" + session.getAttribute(SCUICSRFTokenValidator.TOKEN_ATTRIBUTE));
	}

	/**
	 * A new instance of the class named by the context parameter.
	 */
	private static Object create(FilterConfig config, String param) throws ServletException {
		String className = config.getServletContext().getInitParameter(param);
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException("Cannot create " + param + " class " + className, e);
		}
	}

	@Override
	public void destroy() {
	}
}
