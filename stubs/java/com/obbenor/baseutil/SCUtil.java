// Stand-in for the platform's base utilities (com.obbenor.baseutil.SCUtil); calls SCUIUtils.
package com.obbenor.baseutil;

import com.obbenor.ui.web.framework.utils.SCUIUtils;

public class SCUtil {

	public static boolean isVoid(Object obj) {
		return SCUIUtils.isVoid(obj);
	}

	public static boolean equals(String a, String b) {
		return SCUIUtils.equals(a, b);
	}
}
