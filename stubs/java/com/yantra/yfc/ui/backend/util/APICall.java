// Stand-in for the platform's API call description (com.yantra.yfc.ui.backend.util.APICall).
package com.yantra.yfc.ui.backend.util;

import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCElement;

public class APICall {

	private final String apiName;
	private final YFCElement input;
	private final YFCElement template;
	private final boolean ignoreException;

	public APICall(String apiName, YFCElement input, YFCElement template, String flowName, String serviceName,
			boolean isService, boolean ignoreException) {
		this.apiName = apiName;
		this.input = input;
		this.template = template;
		this.ignoreException = ignoreException;
	}

	/**
	 * Reads an &lt;API Name=".."&gt; element with optional Input and Template children.
	 */
	public APICall(YFCElement apiElem) {
		this(apiElem.getAttribute("Name"), firstChild(apiElem.getChildElement("Input")),
				firstChild(apiElem.getChildElement("Template")), null, null, false,
				apiElem.getBooleanAttribute("IgnoreException"));
	}

	private static YFCElement firstChild(YFCElement elem) {
		YFCIterable<YFCElement> children = elem == null ? null : elem.getChildren();
		return children == null || !children.hasNext() ? null : children.next();
	}

	public String getApiName() {
		return apiName;
	}

	public YFCElement getInput() {
		return input;
	}

	public YFCElement getTemplate() {
		return template;
	}

	public boolean hasIgnoreException() {
		return ignoreException;
	}
}
