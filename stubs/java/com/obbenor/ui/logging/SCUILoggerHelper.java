// Stand-in for the framework's logger factory (com.obbenor.ui.logging.SCUILoggerHelper); uses slf4j.
package com.obbenor.ui.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCUILoggerHelper {

	public static Logger getLogger(Class<?> cls) {
		return LoggerFactory.getLogger(cls);
	}

	public static Logger getLogger(String name) {
		return LoggerFactory.getLogger(name);
	}
}
