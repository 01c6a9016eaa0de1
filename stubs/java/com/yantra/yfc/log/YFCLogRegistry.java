// Stand-in for the platform's log context registry (com.yantra.yfc.log.YFCLogRegistry); uses the slf4j MDC.
package com.yantra.yfc.log;

import org.slf4j.MDC;

public class YFCLogRegistry {

	public static void add(String key, String value) {
		MDC.put(key, value);
	}

	public static void remove(String key, String value) {
		MDC.remove(key);
	}
}
