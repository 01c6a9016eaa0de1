// Stand-in for the framework's script library registry (com.obbenor.ui.web.framework.helpers.SCUIJSLibraryHelper).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.baseutil.SCXmlUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIJSLibraryHelper {

	private static final Map<String, Element> TARGETS = new ConcurrentHashMap<String, Element>();

	/**
	 * Keeps each &lt;target name=".."&gt; of the JSB file at the webapp path.
	 */
	public static void loadJSLibraryXml(String path, ServletContext servletContext) {
		Document doc = SCXmlUtil.createFromStream(servletContext.getResourceAsStream(path));
		if (doc == null) {
			LoggerFactory.getLogger(SCUIJSLibraryHelper.class).warn("No JSB file at {}", path);
			return;
		}
		int count = 0;
		for (Element target : SCXmlUtil.getChildren(doc.getDocumentElement(), "target")) {
			TARGETS.put(target.getAttribute("name"), target);
			count++;
		}
		LoggerFactory.getLogger(SCUIJSLibraryHelper.class).info("Registered {} JSB targets from {}", count, path);
	}
}
