package com.obbenor.sfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet objects for calling the web classes outside a container: a context whose resources are
 * the given texts, else the files of src/main/webapp, and a logged-in request.
 */
public class FakeServlet {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		// The class loader of this class defines the proxy class. The unchecked cast holds because
		// the proxy implements exactly the requested interface.
		return (T) Proxy.newProxyInstance(FakeServlet.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * The files map is looked up on every call rather than copied, so entries a test adds after
	 * building the context are still found.
	 */
	public static ServletContext context(Map<String, String> params, Map<String, String> files) {
		return proxy(ServletContext.class, (p, method, args) -> {
			switch (method.getName()) {
			case "getInitParameter":
				return params.get(args[0]);
			case "getResourceAsStream":
				if (files.containsKey(args[0]))
					return new ByteArrayInputStream(files.get(args[0]).getBytes(StandardCharsets.UTF_8));
				try {
					// A leading slash in the resource path still resolves under src/main/webapp,
					// relative to the working directory. A missing file answers null, as
					// getResourceAsStream does for an absent resource.
					return new FileInputStream(new File("src/main/webapp", (String) args[0]));
				} catch (FileNotFoundException e) {
					return null;
				}
			default:
				return null;
			}
		});
	}

	public static ServletConfig config(ServletContext context) {
		// The empty enumeration lets code that loops over init parameter names finish without
		// finding any.
		return proxy(ServletConfig.class, (p, method, args) -> method.getName().equals("getServletContext") ? context
				: method.getName().equals("getInitParameterNames") ? Collections.emptyEnumeration() : null);
	}

	/**
	 * A request with no parameters whose session holds the given attributes.
	 */
	public static HttpServletRequest request(ServletContext context, Map<String, Object> sessionAttributes) {
		// Request attributes live in a fresh map for each request. Session attributes go straight
		// into the caller's map, so the test can see what the code stored.
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = proxy(HttpSession.class, (p, method, args) -> {
			switch (method.getName()) {
			case "getAttribute":
				return sessionAttributes.get(args[0]);
			case "setAttribute":
				return sessionAttributes.put((String) args[0], args[1]);
			default:
				return null;
			}
		});
		return proxy(HttpServletRequest.class, (p, method, args) -> {
			switch (method.getName()) {
			case "getSession":
				return session;
			case "getServletContext":
				return context;
			case "getLocale":
				return java.util.Locale.ENGLISH;
			case "getAttribute":
				return attributes.get(args[0]);
			case "setAttribute":
				return attributes.put((String) args[0], args[1]);
			default:
				return null;
			}
		});
	}
}
