// Stand-in for the framework's common helpers (com.obbenor.ui.web.framework.utils.SCUIUtils).
package com.obbenor.ui.web.framework.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.security.SCUICSRFTokenValidator;
import com.yantra.yfc.util.YFCCommon;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SCUIUtils {

	/** System property that turns development mode on. */
	public static final String DEV_MODE_PROPERTY = "sfs.devmode";

	private static final Map<String, List<Pattern>> URI_PATTERNS = new ConcurrentHashMap<String, List<Pattern>>();

	/**
	 * True for null, blank strings, and empty collections, maps, arrays and iterators.
	 */
	public static boolean isVoid(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof String)
			return YFCCommon.isVoid((String) obj);
		if (obj instanceof Collection)
			return ((Collection<?>) obj).isEmpty();
		if (obj instanceof Map)
			return ((Map<?, ?>) obj).isEmpty();
		if (obj instanceof Iterator)
			return !((Iterator<?>) obj).hasNext();
		return obj.getClass().isArray() && Array.getLength(obj) == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isTrue(String value) {
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	public static boolean isDevMode() {
		return isTrue(System.getProperty(DEV_MODE_PROPERTY));
	}

	public static boolean isAjaxRequest(SCUIContext uiContext) {
		return "XMLHttpRequest".equals(uiContext.getRequest().getHeader("X-Requested-With"));
	}

	/**
	 * Keeps the comma-separated regular expressions of the context parameter.
	 */
	public static void initURIPatternsMap(String paramName, ServletContext servletContext) {
		List<Pattern> patterns = new ArrayList<Pattern>();
		String value = servletContext.getInitParameter(paramName);
		if (!isVoid(value)) {
			for (String p : value.split(","))
				if (!isVoid(p))
					patterns.add(Pattern.compile(p.trim()));
		}
		URI_PATTERNS.put(paramName, patterns);
	}

	/**
	 * Whether the request URI, without the context path, matches a pattern of the parameter.
	 */
	public static boolean isURIPatternInContextParam(String paramName, SCUIContext uiContext) {
		HttpServletRequest request = uiContext.getRequest();
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		for (Pattern p : URI_PATTERNS.getOrDefault(paramName, new ArrayList<Pattern>()))
			if (p.matcher(uri).matches())
				return true;
		return false;
	}

	public static String getExceptionAsString(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/**
	 * Appends the session's CSRF token parameter to the URL.
	 */
	public static String addAdditionalParams(String url, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Object token = session == null ? null : session.getAttribute(SCUICSRFTokenValidator.TOKEN_ATTRIBUTE);
		if (token == null)
			return url;
		return url + (url.contains("?") ? "&" : "?") + SCUICSRFTokenValidator.TOKEN_PARAMETER + "=" + token;
	}

	public static String makeCacheableAndLocalizabel(String file, boolean localize, String cache, SCUIContext uiContext) {
		return "/" + file;
	}
}
