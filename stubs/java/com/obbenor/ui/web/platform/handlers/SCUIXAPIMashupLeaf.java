// Stand-in for the framework's multi-API leaf (com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf).
package com.obbenor.ui.web.platform.handlers;

import org.w3c.dom.Element;

public class SCUIXAPIMashupLeaf {

	private SCUIXAPIMashupLeafMetaData leafMetaData;
	private Element inputElement;

	public SCUIXAPIMashupLeafMetaData getLeafMetaData() {
		return leafMetaData;
	}

	public void setLeafMetaData(SCUIXAPIMashupLeafMetaData leafMetaData) {
		this.leafMetaData = leafMetaData;
	}

	public Element getInputElement() {
		return inputElement;
	}

	public void setInputElement(Element inputElement) {
		this.inputElement = inputElement;
	}
}
