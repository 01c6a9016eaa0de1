// Stand-in for the framework's attribute convertor interface (com.obbenor.ui.web.framework.presentation.data.ISCUIPresentationDataConvertor).
package com.obbenor.ui.web.framework.presentation.data;

import com.obbenor.ui.web.framework.context.SCUIContext;

public interface ISCUIPresentationDataConvertor {

	String getDisplayValue(String name, String value, SCUIContext uiContext);
}
