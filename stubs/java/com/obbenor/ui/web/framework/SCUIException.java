// Stand-in for the framework's unchecked exception (com.obbenor.ui.web.framework.SCUIException).
package com.obbenor.ui.web.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class SCUIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public SCUIException(String errorKey) {
		super(errorKey);
	}

	public SCUIException(String errorKey, Throwable cause) {
		super(errorKey, cause);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public String getMessage() {
		return attributes.isEmpty() ? super.getMessage() : super.getMessage() + " " + attributes;
	}
}
