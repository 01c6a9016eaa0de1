/*
 * Builds a request context whose session carries the login id saatester, and loads the quote
 * mashup file so the mashup loadRecentlyModified can be invoked. It saves and deletes QUOTE
 * entries through SAASaveUtils and reads the keys back through that mashup after each change. The
 * expected strings show that saving a key again leaves one entry for it, placed after the others,
 * and that the list ends empty once the last entry is deleted.
 */
package com.obbenor.shared;

import static org.junit.Assert.assertEquals;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.FakeServlet;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Recently modified records of a logged-in request, as a view keeps and removes them.
 */
public class SAASaveUtilsTest {

	/**
	 * One context serves every call, so saves, deletes and reads all work on the same session map.
	 */
	private final SCUIContext uiContext;

	public SAASaveUtilsTest() {
		ServletContext context = FakeServlet.context(new HashMap<String, String>(), new HashMap<String, String>());
		SCUIMashupHelper.loadMashupXml("/sfs/mashups/quote_mashups.xml", context);
		Map<String, Object> session = new HashMap<String, Object>();
		// Stored under the key that SCUIContext's security context reads the login id from.
		session.put(SCUIContext.LOGIN_ID, "saatester");
		// No response object is needed, so null is passed.
		uiContext = new SCUIContext(FakeServlet.request(context, session), null);
	}

	/**
	 * Asks for up to 10 QUOTE entries and joins their Key attributes with single spaces. trim
	 * removes the trailing space, so no entries give "". The mashup's answer is cast to Element,
	 * so it must be an element.
	 */
	private String recentQuoteKeys() {
		Element input = SCXmlUtil.createFromString("<Input RecordsToDisplay=\"10\"><DisplayEntity Name=\"QUOTE\"/></Input>")
				.getDocumentElement();
		StringBuilder keys = new StringBuilder();
		for (Element entity : SCXmlUtil.getChildren((Element) SCUIMashupHelper.invokeMashup("loadRecentlyModified", input, uiContext), "Entity"))
			keys.append(entity.getAttribute("Key")).append(' ');
		return keys.toString().trim();
	}

	/**
	 * Every save uses the same organization and the same last argument as the deletes below; only
	 * the key, description and date vary.
	 */
	private void save(String key, String date) {
		SAASaveUtils.updateRecentlyModified(uiContext, SAASaveUtils.getDefinitionString("QUOTE", key, "ORG1", "Quote " + key, date),
				"SFSSYS00001");
	}

	@Test
	public void deleteRemovesTheEntryAndTheRecordWithTheLastOne() {
		save("QA", "20240101090000");
		save("QB", "20240102090000");
		// QA saved again gives "QB QA" rather than three entries, so the second save of QA
		// replaces its entry instead of adding another.
		save("QA", "20240103090000");
		assertEquals("QB QA", recentQuoteKeys());

		SAASaveUtils.deleteFromUserUiStateList(uiContext, "QA", "QUOTE", "SFSSYS00001");
		assertEquals("QB", recentQuoteKeys());
		// Deleting the only entry left must give "", which is what the test name calls removing
		// the record with the last entry.
		SAASaveUtils.deleteFromUserUiStateList(uiContext, "QB", "QUOTE", "SFSSYS00001");
		assertEquals("", recentQuoteKeys());
	}
}
