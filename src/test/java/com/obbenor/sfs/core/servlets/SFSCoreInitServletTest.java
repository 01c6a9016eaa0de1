/*
 * Runs SFSCoreInitServlet.init against a fake servlet context that FakeServlet builds from two
 * maps, one of init parameters and one of webapp files by path. The test fills the maps step by
 * step, and after each step it checks which error key the start stops with. So each expected key
 * shows how far the start gets with what has been supplied.
 */
package com.obbenor.sfs.core.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obbenor.ui.web.framework.SCUIException;

import com.obbenor.sfs.FakeServlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.junit.Test;

/**
 * A start whose files are missing stops with the servlet's own error key.
 */
public class SFSCoreInitServletTest {

	/**
	 * JUnit makes a new instance for each test method, so both maps start empty in every test.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> files = new HashMap<String, String>();

	/**
	 * Builds a fresh config on each call, so entries added to the maps between calls are seen.
	 */
	private ServletConfig config() {
		return FakeServlet.config(FakeServlet.context(params, files));
	}

	/**
	 * Only an SCUIException is expected, and its key is the first space-separated word, because
	 * that exception's getMessage adds its attributes after a space. Other runtime exceptions
	 * escape and error the test.
	 */
	private void expectStartFailure(String key) {
		try {
			new SFSCoreInitServlet().init(config());
			fail("started");
		} catch (SCUIException e) {
			assertEquals(key, e.getMessage().split(" ")[0]);
		} catch (javax.servlet.ServletException e) {
			// A checked servlet failure fails the test instead of counting as the expected stop.
			throw new AssertionError(e);
		}
	}

	@Test
	public void missingOrMalformedFilesStopTheStart() {
		// The parameter names a path with no file behind it; the next step puts text there that is
		// not well-formed XML.
		params.put("sfs-mashup-def", "/mashups.xml");
		expectStartFailure("mashup_file_not_found");
		files.put("/mashups.xml", "<not xml");
		expectStartFailure("mashup_file_wrong_format");

		// From here minimal well-formed files are supplied for the mashups, the JSB targets, both
		// lists and the dashboard and dashlets paths. This lets the start reach the character list
		// parameter.
		files.put("/mashups.xml", "<MashupDefinitions/>");
		params.put("sfs-jsb-def", "/jsb.xml");
		files.put("/jsb.xml", "<JSBDefinitions/>");
		// Each list parameter points to a file named after itself, e.g.
		// "/sfs-display-convertor-list".
		for (String list : new String[] { "sfs-dblocalize-attrib-list", "sfs-display-convertor-list" }) {
			params.put(list, "/" + list);
			files.put("/" + list, "<List/>");
		}
		files.put("/sfs/metadata/home/dashboard.xml", "<Dashboard/>");
		files.put("/sfs/metadata/home/dashlets.xml", "<Dashlets/>");
		params.put("sfs-request-param-char-list", "/chars.properties");
		// The file exists and holds only the key otherkey, yet the not_found key is what the start
		// is expected to stop with.
		files.put("/chars.properties", "otherkey=x");
		expectStartFailure("request_param_char_list_file_not_found");
	}
}
