// Stand-in for the framework's element convertor interface (com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor).
package com.obbenor.ui.web.framework.presentation.data;

import com.obbenor.ui.web.framework.context.SCUIContext;

public interface ISCUIDataConvertor<T> {

	T convertValue(String name, T value, SCUIContext uiContext);
}
