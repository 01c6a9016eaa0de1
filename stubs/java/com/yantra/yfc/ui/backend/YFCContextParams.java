// Stand-in for the platform's context parameter reader (com.yantra.yfc.ui.backend.YFCContextParams).
package com.yantra.yfc.ui.backend;

import javax.servlet.ServletContext;

public class YFCContextParams {

	private final ServletContext servletContext;

	private YFCContextParams(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public static YFCContextParams getInstance(ServletContext servletContext) {
		return new YFCContextParams(servletContext);
	}

	/**
	 * The context parameter "console-application-id".
	 */
	public String getConsoleApplicationId() {
		return servletContext.getInitParameter("console-application-id");
	}
}
