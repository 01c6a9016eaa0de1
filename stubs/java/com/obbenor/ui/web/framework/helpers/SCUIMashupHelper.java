// Stand-in for the framework's mashup registry (com.obbenor.ui.web.framework.helpers.SCUIMashupHelper).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.SCUIMashupException;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.extensions.ISCUITransactionContext;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCUIMashupHelper {

	private static final String DEFAULT_CLASS = "com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup";

	private static final Map<String, SCUIMashupMetaData> MASHUPS = new ConcurrentHashMap<String, SCUIMashupMetaData>();

	/**
	 * Reads the &lt;mashups&gt; file at the webapp path into the registry.
	 */
	public static void loadMashupXml(String path, ServletContext servletContext) {
		Document doc = SCXmlUtil.createFromStream(servletContext.getResourceAsStream(path));
		if (doc == null)
			throw new SCUIMashupException("mashup file missing or not XML: " + path);
		int count = 0;
		for (Element mashup : SCXmlUtil.getChildren(doc.getDocumentElement(), "mashup")) {
			MASHUPS.put(mashup.getAttribute("id"), new SCUIMashupMetaData(mashup));
			count++;
		}
		LoggerFactory.getLogger(SCUIMashupHelper.class).info("Registered {} mashups from {}", count, path);
	}

	/**
	 * The definition of a mashup id; an unknown id throws SCUIMashupException.
	 */
	public static SCUIMashupMetaData getMashupMetaData(String mashupId) {
		SCUIMashupMetaData metaData = mashupId == null ? null : MASHUPS.get(mashupId);
		if (metaData == null)
			throw new SCUIMashupException("No mashup defined with id " + mashupId);
		return metaData;
	}

	public static Object invokeMashup(String mashupId, Object input, SCUIContext uiContext) {
		SCUIMashupMetaData metaData = getMashupMetaData(mashupId);
		String className = metaData.getMashupElement().getAttribute("class");
		try {
			ISCUIMashup mashup = (ISCUIMashup) Class.forName(className.isEmpty() ? DEFAULT_CLASS : className)
					.getDeclaredConstructor().newInstance();
			return mashup.execute(input, metaData, uiContext);
		} catch (ReflectiveOperationException e) {
			throw new SCUIMashupException("Cannot create mashup class " + className + " for " + mashupId);
		}
	}

	public static void commitTransaction(ISCUITransactionContext transactionContext, SCUIContext uiContext) {
		transactionContext.commit();
	}

	public static void endTransaction(ISCUITransactionContext transactionContext, SCUIContext uiContext) {
		transactionContext.end();
	}
}
