// Stand-in for the framework's dashboard registry (com.obbenor.ui.web.framework.dashboard.SCUIDashboardManager).
package com.obbenor.ui.web.framework.dashboard;

import com.obbenor.baseutil.SCXmlUtil;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIDashboardManager {

	private static final Map<String, SCUIDashboardManager> MANAGERS = new ConcurrentHashMap<String, SCUIDashboardManager>();

	private final String appId;
	private Element dashboard;
	private Element dashlets;

	private SCUIDashboardManager(String appId) {
		this.appId = appId;
	}

	public static SCUIDashboardManager getInstance(String appId) {
		return MANAGERS.computeIfAbsent(appId, SCUIDashboardManager::new);
	}

	public void registerDashboard(InputStream in) {
		dashboard = read(in, "dashboard");
	}

	public void registerDashlet(InputStream in) {
		dashlets = read(in, "dashlets");
	}

	private Element read(InputStream in, String what) {
		Document doc = SCXmlUtil.createFromStream(in);
		if (doc == null)
			throw new IllegalArgumentException("No " + what + " XML given for " + appId);
		LoggerFactory.getLogger(SCUIDashboardManager.class).info("Registered {} for {} with {} entries", what, appId,
				SCXmlUtil.getChildren(doc.getDocumentElement(), null).size());
		return doc.getDocumentElement();
	}
}
