// Stand-in for the framework's local session (com.obbenor.ui.web.framework.SCUILocalSession): a map kept in the HTTP session.
package com.obbenor.ui.web.framework;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class SCUILocalSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}
}
