// Stand-in for the platform server's trace console registry (com.yantra.ycp.sys.admin.YantraServer).
package com.yantra.ycp.sys.admin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.LoggerFactory;

public class YantraServer {

	private static final Set<String> TRACEABLE = new CopyOnWriteArraySet<String>();

	public static void addTraceableComponentsForWUFConsole(String component) {
		TRACEABLE.add(component);
		LoggerFactory.getLogger(YantraServer.class).info("Registered traceable component {}", component);
	}
}
