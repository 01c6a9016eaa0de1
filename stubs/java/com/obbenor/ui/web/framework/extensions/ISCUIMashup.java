// Stand-in for the framework's mashup interface (com.obbenor.ui.web.framework.extensions.ISCUIMashup).
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

public interface ISCUIMashup {

	Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext);
}
