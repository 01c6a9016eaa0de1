// Stand-in for the framework's context factory (com.obbenor.ui.web.framework.utils.SCUIContextHelper).
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIContextHelper {

	public static SCUIContext getUIContext(HttpServletRequest request, HttpServletResponse response) {
		return new SCUIContext(request, response);
	}
}
