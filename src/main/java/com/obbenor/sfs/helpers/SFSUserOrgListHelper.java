package com.obbenor.sfs.helpers;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.core.utils.SFSJSONUtils;
import com.obbenor.sfs.core.utils.SFSSessionUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * This helper class provides various utility methods related to the user's organizations, read from
 * the session.
 */
public class SFSUserOrgListHelper {
    /**
     * Gets the Element containing the list of all Organizations the user has access to
     * and returns it as JSON.
     */
    public static String getUserOrgListJSON(HttpServletRequest request, HttpServletResponse response) {
        // The context is fetched here only to drive JSON conversion; the org list lookup builds
        // its own context from the same request.
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        Element element = getUserOrgList(request, response);

        if (element != null) {
            // Uses SFSJSONUtils here, unlike the selected and current organization methods, which
            // use SCUIJSONUtils.
            return SFSJSONUtils.getJSONFromXML(element, uiContext);
        }
        return null;
    }

    /**
     * Gets the Element containing the list of all Organizations the user has access to,
     * stored in the session as SFSUserAccessOrgList.
     */
    public static Element getUserOrgList(HttpServletRequest request, HttpServletResponse response) {

        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        // Returns null when the session has no SFSUserAccessOrgList attribute; callers must check
        // before use.
        Element element = (Element) SFSSessionUtils.getObjFromSession(uiContext.getSession(),
                "SFSUserAccessOrgList");
        return element;
    }

    /**
     * Gets the Element containing the list of all Organizations the user has access to,
     * stored in the session as SFSUserAccessOrgList.
     *
     * @param uiContext SCUIContext
     */
    public static Element getUserOrgList(SCUIContext uiContext) {

        Element element = (Element) SFSSessionUtils.getObjFromSession(uiContext.getSession(),
                "SFSUserAccessOrgList");
        return element;
    }

    /**
     * Gets the user's current selected Organization as JSON.
     *
     * @see #getSelectedOrg
     */
    public static String getSelectedOrgJson(HttpServletRequest request, HttpServletResponse response) {
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        Element element = getSelectedOrg(uiContext);

        if (element != null) {
            return SCUIJSONUtils.getJSONFromXML(element, uiContext);
        }
        return null;
    }

    /**
     * Gets the user's current Organization as JSON.
     *
     * @see #getUserOrganization
     */
    public static String getUserOrgJson(HttpServletRequest request, HttpServletResponse response) {
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        Element element = getUserOrganization(uiContext);

        if (element != null) {
            return SCUIJSONUtils.getJSONFromXML(element, uiContext);
        }
        return null;
    }

    /**
     * Get the element - The current User's Selected Organization if any, read from the
     * SFSSelectedOrganization session attribute.
     *
     * @see #getSelectedOrgJson
     */
    public static Element getSelectedOrg(HttpServletRequest request, HttpServletResponse response) {
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        return getSelectedOrg(uiContext);
    }

    /**
     * Get the element - The current User's Selected Organization if any, read from the
     * SFSSelectedOrganization session attribute.
     *
     * @see #getSelectedOrgJson
     */
    public static Element getSelectedOrg(SCUIContext uiContext) {
        Element selectedOrgElement = (Element) SFSSessionUtils.getObjFromSession(
                uiContext.getSession(), "SFSSelectedOrganization");
        return selectedOrgElement;
    }

    /**
     * Tells whether the logged in user has access to more than one organization.
     */
    public static boolean isMultipleAccessOrgList(SCUIContext uiContext) {
        // Passes null through to SCXmlUtil.getChildren when the session holds no org list; the
        // result is treated as a list and only more than one Organization child counts as
        // multiple.
        Element orgListElem = getUserOrgList(uiContext);
        ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem, "Organization");
        if (orgList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Gets the Element of the User's current Organization, read from the CurrentOrganization
     * session attribute.
     */
    public static Element getUserOrganization(SCUIContext uiContext) {
        HttpSession session = uiContext.getSession();
        YFCElement userOrganization = (YFCElement) SFSSessionUtils.getObjFromSession(session,
                "CurrentOrganization");
        if (userOrganization != null) {
            // Returns the root of the whole owner document rather than the stored YFCElement
            // itself, so a session value that is a nested element yields its document root.
            return userOrganization.getOwnerDocument().getDocument().getDocumentElement();
        }
        return null;
    }

    /**
     * Gets the User's Organization Element stored in the session as SFSUserOrgElem.
     */
    public static Element getSFSUserOrganizationElemnt(SCUIContext uiContext) {
        HttpSession session = uiContext.getSession();
        Element userOrganization = (Element) SFSSessionUtils.getObjFromSession(session, "SFSUserOrgElem");
        return userOrganization;
    }

    /**
     * Gets the Organization Code of the User's current Organization.
     */
    public static String getUserOrganizationCode(SCUIContext uiContext) {
        Element userOrgElement = getUserOrganization(uiContext);

        // Guards only the element; an element lacking OrganizationCode still yields the DOM empty
        // string rather than null.
        if (!SCUIUtils.isVoid(userOrgElement)) {
            return userOrgElement.getAttribute("OrganizationCode");
        }
        return null;
    }

    /**
     * Gets the current selected Organization code of User.
     */
    public static String getSelectedOrganizationCode(SCUIContext uiContext) {
        Element selectedOrgElement = getSelectedOrg(uiContext);

        // As above, null means no selected organization in the session, while an empty string
        // means one without a code.
        if (!SCUIUtils.isVoid(selectedOrgElement)) {
            return selectedOrgElement.getAttribute("OrganizationCode");
        }
        return null;
    }

    /**
     * Gets the Element for the Organization code passed from the list of Organizations the User
     * has access to
     */
    public static Element getOrganizationElemFromCode(SCUIContext uiContext, String orgCode) {
        Element orgListElem = getUserOrgList(uiContext);

        ArrayList<Element> orgList = SCXmlUtil.getChildren(orgListElem, "Organization");
        Element selectedOrgElem = null;
        if (!SCUIUtils.isVoid(orgList)) {
            int length = orgList.size();
            // Keeps scanning after a match, so if two Organization children share a code the last
            // one wins; null is returned when none match or the list is empty.
            for (int i = 0; i < length; i++) {
                Element orgElem = orgList.get(i);
                String organizationCode = orgElem.getAttribute("OrganizationCode");
                if (SCUIUtils.equals(organizationCode, orgCode)) {
                    selectedOrgElem = orgElem;
                }
            }
        }
        return selectedOrgElem;
    }

}
