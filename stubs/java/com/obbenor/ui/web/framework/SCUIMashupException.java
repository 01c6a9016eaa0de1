// Stand-in for the framework's mashup exception (com.obbenor.ui.web.framework.SCUIMashupException).
package com.obbenor.ui.web.framework;

public class SCUIMashupException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SCUIMashupException(String message) {
		super(message);
	}

	public String getExceptionString() {
		return getMessage();
	}
}
