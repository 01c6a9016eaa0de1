// Stand-in for the framework's DB-value localizer (com.obbenor.ui.web.framework.presentation.data.SCUIDBLocalizedDataConvertor).
package com.obbenor.ui.web.framework.presentation.data;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;

public class SCUIDBLocalizedDataConvertor implements ISCUIPresentationDataConvertor {

	@Override
	public String getDisplayValue(String name, String value, SCUIContext uiContext) {
		return SCUILocalizationHelper.getString(uiContext, value);
	}
}
