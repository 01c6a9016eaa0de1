// Stand-in for the platform's date helpers (com.yantra.yfc.util.YFCDateUtils).
package com.yantra.yfc.util;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class YFCDateUtils {

	/**
	 * Now; without the time of day (includeTime false) the start of today.
	 */
	public static YFCDate getCurrentDate(boolean includeTime) {
		return new YFCDate(includeTime ? LocalDateTime.now() : LocalDate.now().atStartOfDay());
	}

	/**
	 * a after b; without the time of day only the dates are compared.
	 */
	public static boolean GT(YFCDate a, YFCDate b, boolean includeTime) {
		return compare(a, b, includeTime) > 0;
	}

	public static boolean LTE(YFCDate a, YFCDate b, boolean includeTime) {
		return compare(a, b, includeTime) <= 0;
	}

	private static int compare(YFCDate a, YFCDate b, boolean includeTime) {
		return includeTime ? a.value.compareTo(b.value) : a.value.toLocalDate().compareTo(b.value.toLocalDate());
	}
}
