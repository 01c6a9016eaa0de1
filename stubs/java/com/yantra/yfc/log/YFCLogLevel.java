// Stand-in for the platform's log levels (com.yantra.yfc.log.YFCLogLevel).
package com.yantra.yfc.log;

public enum YFCLogLevel {
	ERROR
}
