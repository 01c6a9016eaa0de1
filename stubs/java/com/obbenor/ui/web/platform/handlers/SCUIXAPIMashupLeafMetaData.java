// Stand-in for the framework's multi-API leaf definition (com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData).
package com.obbenor.ui.web.platform.handlers;

import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

public class SCUIXAPIMashupLeafMetaData {

	private final String mashupId;
	private final SCUIMashupMetaData mashupMetaData;

	public SCUIXAPIMashupLeafMetaData(String mashupId, SCUIMashupMetaData mashupMetaData) {
		this.mashupId = mashupId;
		this.mashupMetaData = mashupMetaData;
	}

	public String getMashupId() {
		return mashupId;
	}

	public SCUIMashupMetaData getMashupMetaData() {
		return mashupMetaData;
	}
}
