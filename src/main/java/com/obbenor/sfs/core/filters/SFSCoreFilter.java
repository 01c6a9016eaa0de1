package com.obbenor.sfs.core.filters;

import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.log.YFCLogRegistry;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Servlet filter that keeps the selected organization in the session under
 * "SFSSelectedOrganization" for users with access to more than one organization, and skips URIs
 * matched by "orgswitch.bypass.uri".
 */
public class SFSCoreFilter implements Filter {

	// Initialize logger
	private static YFCLogCategory logger = YFCLogCategory.instance(SFSCoreFilter.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		/*
		 * It initializes the following pre-defined context parameters.
		 */
		// orgswitch.bypass.uri - The pattern defines list of URIs for which the organization handling is skipped
		// orgswitch.available.uri - The pattern defines list of URIs for which the organization handling applies.
		//
		initBypassParamsMap(filterConfig.getServletContext());
		// Both pattern sets are loaded once at init, so changes to these context parameters take
		// effect only after the filter is initialized again.
		initApplicableParamsMap(filterConfig.getServletContext());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		if (logger.isTimerEnabled()) {
			logger.beginTimer("SFS Core Filter: doFilter");
		}

		/*
		 * Register the console log context for the duration of the request.
		 */
		YFCLogRegistry.add("WUFConsole", "FieldSales");

		// Everything after the registry add sits in this try so the finally always removes the log
		// context, including on early returns and exceptions from later filters.
		try {

			/*
			 * Return immediately if request is not of type HttpServletRequest
			 */
			if (!(request instanceof HttpServletRequest)) {
				// Non-HTTP requests skip all organization handling but still continue down the
				// chain.
				chain.doFilter(request, response);
				return;
			}

			/*
			 * Create Necessary Artifacts - UI Context
			 */
			SCUIContext uiContext = SCUIContextHelper.getUIContext((HttpServletRequest) request, (HttpServletResponse) response);

			/*
			 * Step1 : Bypass - Return immediately for exceptional URIs.
			 */
			if (isURIInBypassList(uiContext)) {
				// Bypassed URIs continue the chain without touching the session's selected
				// organization.
				chain.doFilter(request, response);
				return;
			}

			/*
			 * Step2 : Store the default org element in the session if no organization code is requested.
			 */
			if (!SCUIUtils.isAjaxRequest(uiContext)) {

				// Only non-Ajax GET requests reach the default reset below, so Ajax calls and form
				// posts keep whatever organization is already in the session.
				String requestMethod = uiContext.getRequest().getMethod();

				/*
				 * Add Org to the session only if the request method is GET.
				 */
				if (SCUIUtils.equals("GET", requestMethod)) {

					if (SFSUserOrgListHelper.isMultipleAccessOrgList(uiContext)) {
						String orgCode = request.getParameter("sfsorgcode");
						// With no requested code, the session entry is overwritten with the user's
						// default organization element on every such page load.
						if (SCUIUtils.isVoid(orgCode)) {

							HttpSession session = uiContext.getSession();
							Element orgElem = SFSUserOrgListHelper.getSFSUserOrganizationElemnt(uiContext);
							session.setAttribute("SFSSelectedOrganization", orgElem);
						}
					}
				}
			}

			/*
			 * Step3 : Update current Organization if request parameter has the name of organization.
			 */
			if (SFSUserOrgListHelper.isMultipleAccessOrgList(uiContext)) {

				String orgCode = request.getParameter("sfsorgcode");
				if (!SCUIUtils.isVoid(orgCode)) {
					// The session is written only when the requested code differs from the current
					// selection, so repeating the same code leaves it unchanged.
					if (!SCUIUtils.equals(orgCode, SFSUserOrgListHelper.getSelectedOrganizationCode(uiContext))) {

						HttpSession session = uiContext.getSession();
						Element orgElem = SFSUserOrgListHelper.getOrganizationElemFromCode(uiContext, orgCode);
						session.setAttribute("SFSSelectedOrganization", orgElem);
					}
				}
			}

			/*---------------------------------------------------------------------------------------*/
			chain.doFilter(request, response);
			/*---------------------------------------------------------------------------------------*/

		} finally {

			/*
			 * Release YFCLogRegistry context.
			 */
			YFCLogRegistry.remove("WUFConsole", "FieldSales");

			if (logger.isTimerEnabled()) {
				// This label differs from the one passed to beginTimer.
				logger.endTimer("SFS Core Filter:: doFilter");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {

	}

	/*
	 * Initialize the bypass param map
	 * 
	 */
	private void initBypassParamsMap(ServletContext servletContext) {
		if (logger.isDebugEnabled()) {
			logger.debug("SCUICSRFTokenValidator: Initializing bypass URI list from context parameters ...");
		}

		SCUIUtils.initURIPatternsMap("orgswitch.bypass.uri", servletContext);
	}

	/*
	 * Initialize the applicable param map
	 * 
	 */
	private void initApplicableParamsMap(ServletContext servletContext) {
		if (logger.isDebugEnabled()) {
			logger.debug("SCUICSRFTokenValidator: Initializing applicable URI list from context parameters ...");
		}

		SCUIUtils.initURIPatternsMap("orgswitch.available.uri", servletContext);
	}

	/**
	 * This check is not called anywhere in this filter.
	 */
	private boolean isURIInApplicableList(SCUIContext uiContext) {
		return SCUIUtils.isURIPatternInContextParam("orgswitch.available.uri", uiContext);
	}

	private boolean isURIInBypassList(SCUIContext uiContext) {
		return SCUIUtils.isURIPatternInContextParam("orgswitch.bypass.uri", uiContext);
	}
}
