// Stand-in for the platform's logger (com.yantra.yfc.log.YFCLogCategory); logs through slf4j.
package com.yantra.yfc.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCLogCategory {

	private final Logger logger;

	public YFCLogCategory(String name) {
		logger = LoggerFactory.getLogger(name);
	}

	public static YFCLogCategory instance(Class<?> cls) {
		return new YFCLogCategory(cls.getName());
	}

	public boolean isEnabledFor(YFCLogLevel level) {
		// Ignores the level, answering whether slf4j error logging is on; the platform's logger
		// checks the given level.
		return logger.isErrorEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isTimerEnabled() {
		return logger.isTraceEnabled();
	}

	public void beginTimer(String label) {
		logger.trace("begin {} at {} ms", label, System.currentTimeMillis());
	}

	public void endTimer(String label) {
		logger.trace("end {} at {} ms", label, System.currentTimeMillis());
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void debug(String message, Throwable t) {
		logger.debug(message, t);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(Throwable t) {
		logger.error(t.getMessage(), t);
	}
}
