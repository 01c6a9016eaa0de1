// Stand-in for the framework's permission check (com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.Arrays;

public class SCUIAuthorizationHelper {

	/** Session attribute holding the user's comma-separated permissions. */
	public static final String PERMISSIONS = "SCUIPermissions";

	public static boolean hasPermission(SCUIContext uiContext, String permissionId) {
		String permissions = (String) uiContext.getSession().getAttribute(PERMISSIONS);
		return permissions != null && Arrays.asList(permissions.split(",")).contains(permissionId);
	}
}
