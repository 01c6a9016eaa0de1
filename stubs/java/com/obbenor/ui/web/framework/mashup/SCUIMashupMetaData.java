// Stand-in for the framework's mashup definition (com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData).
package com.obbenor.ui.web.framework.mashup;

import org.w3c.dom.Element;

public class SCUIMashupMetaData {

	private final Element mashupElement;

	public SCUIMashupMetaData(Element mashupElement) {
		this.mashupElement = mashupElement;
	}

	/**
	 * The &lt;mashup&gt; element of the mashup file.
	 */
	public Element getMashupElement() {
		return mashupElement;
	}
}
