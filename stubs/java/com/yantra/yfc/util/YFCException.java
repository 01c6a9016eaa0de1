// Stand-in for the platform's unchecked exception (com.yantra.yfc.util.YFCException).
package com.yantra.yfc.util;

public class YFCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public YFCException(String message, Throwable cause) {
		super(message, cause);
	}
}
