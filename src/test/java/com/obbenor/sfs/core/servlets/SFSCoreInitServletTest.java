package com.obbenor.sfs.core.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obbenor.ui.web.framework.SCUIException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

/**
 * A start whose files are missing stops with the servlet's own error key.
 */
public class SFSCoreInitServletTest {

	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> files = new HashMap<String, String>();

	private ServletConfig config() {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getInitParameter":
						return params.get(args[0]);
					case "getResourceAsStream":
						String text = files.get(args[0]);
						return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
					default:
						return null;
					}
				});
		return (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				(proxy, method, args) -> method.getName().equals("getServletContext") ? context
						: method.getName().equals("getInitParameterNames") ? Collections.emptyEnumeration() : null);
	}

	private void expectStartFailure(String key) {
		try {
			new SFSCoreInitServlet().init(config());
			fail("started");
		} catch (SCUIException e) {
			assertEquals(key, e.getMessage().split(" ")[0]);
		} catch (javax.servlet.ServletException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void missingOrMalformedFilesStopTheStart() {
		params.put("sfs-mashup-def", "/mashups.xml");
		expectStartFailure("mashup_file_not_found");
		files.put("/mashups.xml", "<not xml");
		expectStartFailure("mashup_file_wrong_format");

		files.put("/mashups.xml", "<MashupDefinitions/>");
		params.put("sfs-jsb-def", "/jsb.xml");
		files.put("/jsb.xml", "<JSBDefinitions/>");
		for (String list : new String[] { "sfs-dblocalize-attrib-list", "sfs-display-convertor-list" }) {
			params.put(list, "/" + list);
			files.put("/" + list, "<List/>");
		}
		files.put("/sfs/metadata/home/dashboard.xml", "<Dashboard/>");
		files.put("/sfs/metadata/home/dashlets.xml", "<Dashlets/>");
		params.put("sfs-request-param-char-list", "/chars.properties");
		files.put("/chars.properties", "otherkey=x");
		expectStartFailure("request_param_char_list_file_not_found");
	}
}
