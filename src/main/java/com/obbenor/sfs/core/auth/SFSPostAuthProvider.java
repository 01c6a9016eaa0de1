/*
 * Runs after a user authenticates and fills the HTTP session with data read by later screens: the
 * accessible organization list, the selected organization, the QUOTE and OPPORTUNITY document
 * types and the hide-navigation preference, most of them fetched through mashups. postAuthenticate
 * runs these steps in a fixed order, then keeps the entered enterprise code in a cookie. When the
 * parent app is SFDC, it resolves an integration class by reflection and calls three of its
 * methods on the request. The reflected Method handles are kept in static fields shared by all
 * requests.
 */
package com.obbenor.sfs.core.auth;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.sfs.core.SFSConstants;
import com.obbenor.sfs.core.utils.SFSSessionUtils;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.sfs.helpers.SFSUserOrgListHelper;
import com.obbenor.ui.web.framework.SCUIException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/***
 * Extending Sterling Commerce to perform additional steps required during post
 * Authentication logic.
 * 
 * 
 */
public class SFSPostAuthProvider implements ISCUIPostAuthenticationProvider {

	// SFDC integration is looked up by reflection, resolved once on first use
	private static Class<?> sfdcIntegrationUtils = null;
	/**
	 * All three handles are assigned in the same locked block as the class field, so a non-null
	 * class means they are set too.
	 */
	private static Method setSessionParams = null;
	private static Method processURIforSFDC = null;
	private static Method setSFDCParamsInWUFSession = null;

	@Override
	public void init() {

	}

	@Override
	public SCUISecurityResponse postAuthenticate(SCUIContext uiContext) {

		HttpSession session = uiContext.getSession();
		// The response is taken from a request attribute, not created here; its status is set to
		// true first, so the later steps can only change the outcome by throwing.
		SCUISecurityResponse response = (SCUISecurityResponse) uiContext.getRequest().getAttribute("SCUI_SECURITY_RESPONSE");
		response.setReturnStatus(true);
		// saving the ycp_who_ProgId in session
		SFSSessionUtils.setObjInSession(session, "ycp_who_ProgId", "Field_Sales");

		setOrgAccessListInSession(session, uiContext);

		setCurrentSelectedOrgInSession(session, uiContext);

		setDocumentTypes(session, uiContext);

		setHideNavUserPref(session, uiContext);

		String sEnterpriseCode = uiContext.getRequest().getParameter(SFSConstants.LOGIN_ENTERPRISE_CODE);
		if (!SCUIUtils.isVoid(sEnterpriseCode)) {
			Cookie cookie = new Cookie("SFSLoginEnterpriseCode", uiContext.getRequest().getParameter(SFSConstants.LOGIN_ENTERPRISE_CODE));
			// 31536000 seconds is 365 × 24 × 3600, so the cookie lasts one year and outlives a
			// browser restart.
			cookie.setMaxAge(31536000);
			uiContext.getResponse().addCookie(cookie);
		}

		String parentApp = SFSUtils.getParentAppContext(uiContext);
		if ("SFDC".equals(parentApp)) {
			HttpServletRequest request = uiContext.getRequest();
			try {
				// The lock on the class stops two concurrent SFDC logins from both resolving the
				// class; getMethod finds only public methods that take exactly one
				// HttpServletRequest.
				synchronized (SFSPostAuthProvider.class) {
					if (sfdcIntegrationUtils == null) {
						sfdcIntegrationUtils = Class.forName("com.obbenor.integration.sfdc.SFDCIntegrationUtils");
						setSessionParams = sfdcIntegrationUtils.getMethod("setSessionParams", HttpServletRequest.class);
						processURIforSFDC = sfdcIntegrationUtils.getMethod("processURIforSFDC", HttpServletRequest.class);
						setSFDCParamsInWUFSession = sfdcIntegrationUtils.getMethod("setSFDCParamsInWUFSession", HttpServletRequest.class);
					}
				}

				// A null target works in reflection only for static methods; an exception thrown
				// inside any of the three calls arrives as InvocationTargetException.
				setSessionParams.invoke(null, request);
				processURIforSFDC.invoke(null, request);
				setSFDCParamsInWUFSession.invoke(null, request);
			} catch (ClassNotFoundException e) {
				// Every failure type, from a missing class to a failing call, is wrapped with the
				// same b_UnableToConnectToSFDC message; only the cause tells them apart.
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			} catch (SecurityException e) {
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			} catch (NoSuchMethodException e) {
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			} catch (IllegalArgumentException e) {
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			} catch (IllegalAccessException e) {
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			} catch (InvocationTargetException e) {
				throw new SCUIException(SCUILocalizationHelper.getString(uiContext, "b_UnableToConnectToSFDC"), e);
			}

		}
		return response;

	}

	/***
	 * This method queries the organization list through a mashup and then
	 * stores it in the session.
	 * 
	 * @param session
	 * @param uiContext
	 */
	private void setOrgAccessListInSession(HttpSession session, SCUIContext uiContext) {
		// The mashup gets a null input element, and whatever element it returns, even null, is
		// passed to the session unchanged.
		Element outputElem = (Element) SCUIMashupHelper.invokeMashup(SFSConstants.POST_LOGIN_ORG_LIST_MASHID, null, uiContext);
		SFSSessionUtils.setObjInSession(session, SFSConstants.SESSION_USER_ACCESS_ORG_LIST, outputElem);

	}

	/**
	 * importNode with deep=true copies eMenu and its whole subtree into a new document, so edits
	 * to the result leave the source document untouched.
	 */
	public YFCElement cloneDataElement(YFCElement eMenu) {
		YFCDocument d = YFCDocument.createDocument();
		d.appendChild(d.importNode(eMenu, true));
		return d.getDocumentElement();
	}

	/***
	 * This method queries the document type determination list through a mashup.
	 * Then it stores the document type for QUOTE and OPPORTUNITY inside the session.
	 * 
	 * @param session
	 * @param uiContext
	 */
	private void setDocumentTypes(HttpSession session, SCUIContext uiContext) {

		String quoteDocType = "";
		String opportunityDocType = "";

		Element outputElem = (Element) SCUIMashupHelper.invokeMashup("sfsPostLogin_getDocTypeDeterminationList", null, uiContext);
		// If several children share a DocumentTypeName, the last one wins; a name with no match
		// keeps its empty-string default.
		Iterator<Element> eDocTypeDeter = SCXmlUtil.getChildren(outputElem);
		while (eDocTypeDeter.hasNext()) {
			Element eDocType = eDocTypeDeter.next();
			String docTypeName = SCXmlUtil.getAttribute(eDocType, "DocumentTypeName");
			if (SCUIUtils.equals(docTypeName, "QUOTE"))
				quoteDocType = SCXmlUtil.getAttribute(eDocType, "DocumentType");
			else if (SCUIUtils.equals(docTypeName, "OPPORTUNITY"))
				opportunityDocType = SCXmlUtil.getAttribute(eDocType, "DocumentType");
		}
		// Example: children QUOTE→Q1 and OPPORTUNITY→O1 give <DocType Quote="Q1"
		// Opportunity="O1"/>.
		Document docTypeDoc = SCXmlUtils.createDocument("DocType");
		Element docTypeElem = docTypeDoc.getDocumentElement();
		docTypeElem.setAttribute("Quote", quoteDocType);
		docTypeElem.setAttribute("Opportunity", opportunityDocType);
		SFSSessionUtils.setObjInSession(session, SFSConstants.SESSION_DOC_TYPE_DETER, docTypeElem);

	}

	/***
	 * Logic to determine which organization is the current selected organization.
	 * This is done by querying the session using the constant, CurrentOrganization.
	 * 
	 * @param session
	 * @param uiContext
	 */
	private void setCurrentSelectedOrgInSession(HttpSession session, SCUIContext uiContext) {
		// A YFCElement must already be stored under CurrentOrganization; its OrganizationCode
		// selects the organization element.
		YFCElement currentOrganization = (YFCElement) SFSSessionUtils.getObjFromSession(session, SFSConstants.SESSION_CURRENT_ORGANIZATION);
		String orgCode=currentOrganization.getAttribute("OrganizationCode");
		Element refCurrentOrg = SFSUserOrgListHelper.getOrganizationElemFromCode(uiContext, orgCode);
		// One element is stored under two keys, so readers of either key share the same object.
		SFSSessionUtils.setObjInSession(session, SFSConstants.SESSION_SELECTED_ORG, refCurrentOrg);
		SFSSessionUtils.setObjInSession(session, "SFSUserOrgElem", refCurrentOrg);

	}

	/**
	 * This Code checks for the preference "SfsHideNaviPanel" and set a value in session for user preference 
	 * 
	 * @param session
	 * @param uiContext
	 */
	private void setHideNavUserPref(HttpSession session, SCUIContext uiContext) {
		Element outputElem = (Element) SCUIMashupHelper.invokeMashup("getUserUIPreferencesMashup", null, uiContext);
		// The preference falls back to N when the mashup returns nothing or has no UserUiState
		// child.
		if(SCUIUtils.isVoid(outputElem)){
			session.setAttribute("SfsHideNaviPanel","N");
			return;
		}
		Element elemUserUiState = SCXmlUtils.getChildElement(outputElem, "UserUiState");
		if(SCUIUtils.isVoid(elemUserUiState)){
			session.setAttribute("SfsHideNaviPanel","N");
			return;
		}
		String hideNavigationValue = elemUserUiState.getAttribute("Definition");
		// Only a Definition that SCUIUtils.isTrue accepts gives Y.
		if (SCUIUtils.isTrue(hideNavigationValue)) {
			session.setAttribute("SfsHideNaviPanel","Y");
		} else {
			session.setAttribute("SfsHideNaviPanel","N");
		}
	}	

	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {

	}

}
