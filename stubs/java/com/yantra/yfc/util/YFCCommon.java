// Stand-in for the platform's common checks (com.yantra.yfc.util.YFCCommon).
package com.yantra.yfc.util;

public class YFCCommon {

	/**
	 * True for null and for strings that are empty or only white space.
	 */
	public static boolean isVoid(String str) {
		return str == null || str.trim().length() == 0;
	}
}
