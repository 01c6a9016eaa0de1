// Stand-in for the platform's date type (com.yantra.yfc.util.YFCDate) over java.time.
package com.yantra.yfc.util;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class YFCDate {

	final LocalDateTime value;

	YFCDate(LocalDateTime value) {
		this.value = value;
	}

	/**
	 * Parses "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss".
	 */
	public static YFCDate getYFCDate(String text) {
		String s = text.trim();
		return new YFCDate(s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s));
	}

	/**
	 * The date as "yyyy-MM-dd", with "THH:mm:ss" when it has a time of day.
	 */
	public String getString() {
		return value.toLocalTime().toSecondOfDay() == 0 ? value.toLocalDate().toString() : value.withNano(0).toString();
	}
}
