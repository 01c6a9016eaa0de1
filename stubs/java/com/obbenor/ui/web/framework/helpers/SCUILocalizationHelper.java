// Stand-in for the framework's localization (com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.ui.web.framework.context.SCUIContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SCUILocalizationHelper {

	/** Context parameter naming the base name of the strings bundle. */
	public static final String BUNDLE_PARAM = "sfs-resource-bundle";

	/**
	 * The localized text of the key in the request's locale; an unknown key answers the key.
	 */
	public static String getString(SCUIContext uiContext, String key) {
		if (key == null)
			return null;
		try {
			return ResourceBundle.getBundle(uiContext.getServletContext().getInitParameter(BUNDLE_PARAM),
					uiContext.getRequest().getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
