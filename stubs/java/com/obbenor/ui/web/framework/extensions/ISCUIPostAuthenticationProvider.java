// Stand-in for the framework's post-login hook (com.obbenor.ui.web.framework.extensions.ISCUIPostAuthenticationProvider).
package com.obbenor.ui.web.framework.extensions;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.security.SCUISecurityResponse;

import javax.servlet.http.HttpSessionEvent;

public interface ISCUIPostAuthenticationProvider {

	void init();

	SCUISecurityResponse postAuthenticate(SCUIContext uiContext);

	void sessionDestroyed(HttpSessionEvent sessionEvent);
}
