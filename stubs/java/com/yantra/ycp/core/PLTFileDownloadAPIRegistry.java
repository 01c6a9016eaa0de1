// Stand-in for the platform's download API registry (com.yantra.ycp.core.PLTFileDownloadAPIRegistry).
package com.yantra.ycp.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class PLTFileDownloadAPIRegistry {

	private static final PLTFileDownloadAPIRegistry INSTANCE = new PLTFileDownloadAPIRegistry();

	private final Map<String, Set<String>> apis = new LinkedHashMap<String, Set<String>>();

	public static PLTFileDownloadAPIRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void registerAPI(String appCode, String api) {
		apis.computeIfAbsent(appCode, k -> new LinkedHashSet<String>()).add(api);
		LoggerFactory.getLogger(PLTFileDownloadAPIRegistry.class).info("Registered download API {} for {}", api, appCode);
	}
}
