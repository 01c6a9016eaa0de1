/*
 * Runs the static view helpers against an SCUIContext built on FakeServlet objects. The strings
 * bundle is named by the sfs-resource-bundle parameter, and resources come from the files map or
 * from src/main/webapp. Each test gets a new instance, and with it a new context, an empty session
 * and an empty files map. Tests add resources or context attributes before calling the helper that
 * reads them.
 */
package com.obbenor.sfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.sfs.common.SFSMetaDataHelper;
import com.obbenor.sfs.common.itembrowsing.SFSItemDetailsMashup;
import com.obbenor.sfs.core.auth.SFSPostAuthProvider;
import com.obbenor.sfs.core.utils.SFSJSONUtils;
import com.obbenor.sfs.core.utils.SFSUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The public helpers that views call, on the context of a request.
 */
public class ViewHelpersTest {

	/**
	 * The fake context reads this map on each lookup, so a put made inside a test takes effect on
	 * the next call.
	 */
	private final Map<String, String> files = new HashMap<String, String>();
	private final SCUIContext uiContext;

	public ViewHelpersTest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sfs-resource-bundle", "sfs_strings");
		ServletContext context = FakeServlet.context(params, files);
		uiContext = new SCUIContext(FakeServlet.request(context, new HashMap<String, Object>()), null);
	}

	private static Element xml(String text) {
		return SCXmlUtil.createFromString(text).getDocumentElement();
	}

	/**
	 * Joins the N attributes of the element's children in document order, such as "c a b", so a
	 * sort can be checked as one string.
	 */
	private static String names(Element parent) {
		StringBuilder sb = new StringBuilder();
		for (Element child : SCXmlUtil.getChildren(parent, null))
			sb.append(child.getAttribute("N")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void jsonHelpersGiveAChildsJsonAndTheXmlText() {
		Element order = xml("<Order No=\"1\"><Lines Count=\"2\"/></Order>");
		// Asking for the element's own name gives its JSON with attributes and children. Asking
		// for Lines, a child, gives the empty string.
		String child = SFSJSONUtils.getchildJSONFromXML(order, uiContext, "Order");
		assertTrue(child, child.startsWith("{") && child.contains("\"Lines\":{\"Count\":\"2\"}") && child.contains("\"No\":\"1\""));
		assertEquals("", SFSJSONUtils.getchildJSONFromXML(order, uiContext, "Lines"));
		assertTrue(SFSJSONUtils.getText(order).contains("<Lines Count=\"2\"/>"));
		// null is answered with null rather than an exception.
		assertNull(SFSJSONUtils.getText(null));
	}

	@Test
	public void sortChildrenOrdersByTheAttributesAsTextOrNumbers() {
		Element list = xml("<L><I N=\"b\" V=\"10\"/><I N=\"a\" V=\"9\"/><I N=\"c\" V=\"\"/></L>");
		// With the last flag true the values compare as numbers, so 9 comes before 10; with it
		// false they compare as text, so "10" comes before "9". The empty value sorts first both
		// times. The N run with the first flag false gives c b a, the reverse of alphabetical
		// order.
		SFSUtils.sortChildren(list, new String[] { "V" }, true, true);
		assertEquals("c a b", names(list));
		SFSUtils.sortChildren(list, new String[] { "V" }, true, false);
		assertEquals("c b a", names(list));
		SFSUtils.sortChildren(list, new String[] { "N" }, false, false);
		assertEquals("c b a", names(list));
	}

	@Test
	public void getElementWalksAPathAndCreatesItWhenAsked() {
		Element root = xml("<Order><Lines/></Order>");
		// The xml:/ prefix is accepted. Without the create flag a missing path gives null; with
		// it, each missing element on the path is made, leaving Item under a new Line under Lines.
		assertEquals("Lines", SFSUtils.getElement(root, "xml:/Lines", false).getNodeName());
		assertNull(SFSUtils.getElement(root, "Lines/Line/Item", false));
		Element created = SFSUtils.getElement(root, "Lines/Line/Item", true);
		assertEquals("Line", created.getParentNode().getNodeName());
		assertTrue(SFSUtils.getString(root).contains("<Line>"));
		// An empty path gives null even when creation is asked for.
		assertNull(SFSUtils.getElement(root, "", true));
	}

	@Test
	public void localizeElementAttributeReplacesKnownKeysAtEveryDepth() {
		YFCElement menu = YFCDocument.getDocumentFor("<Menu><M D=\"b_QuoteName\"><M D=\"b_LastModified\"/></M><M D=\"unknown\"/></Menu>")
				.getDocumentElement();
		// Nested elements are localized too, and a value with no bundle entry is left as it is.
		SFSUtils.localizeElementAttibute(uiContext, menu, "D");
		String text = menu.getString();
		assertTrue(text, text.contains("D=\"Quote Name\"") && text.contains("D=\"Last Modified\"") && text.contains("D=\"unknown\""));
	}

	@Test
	public void multiApiLeavesGetTheirOwnCopyOfEachInput() {
		// The mashup definitions come from src/main/webapp through the fake context's file
		// fallback. They must be loaded before leaves can be built for a mashup id.
		SCUIMashupHelper.loadMashupXml("/sfs/mashups/quote_mashups.xml", uiContext.getServletContext());
		ArrayList<Element> inputs = SCXmlUtil.getChildren(xml("<L><Order OrderHeaderKey=\"A\"/><Order OrderHeaderKey=\"B\"/></L>"), "Order");
		// One leaf for each input, in input order, each holding a copy of its input rather than
		// the input element itself.
		ArrayList<SCUIXAPIMashupLeaf> leaves = SFSUtils.getMultiXAPILeafArrayList(inputs, uiContext, "opportunity-sendBuyerResponse");
		assertEquals(2, leaves.size());
		assertEquals("B", leaves.get(1).getInputElement().getAttribute("OrderHeaderKey"));
		assertNotSame(inputs.get(1), leaves.get(1).getInputElement());
		assertEquals("opportunity-sendBuyerResponse", leaves.get(0).getLeafMetaData().getMashupId());
	}

	@Test
	public void stringFromFilePrefersTheExtensionCopy() {
		files.put("/sfs/help/quote.txt", "base text");
		// The extension copy lives under /extn plus the same path and wins once it exists. A file
		// found in neither place gives the empty string.
		assertEquals("base text", SFSMetaDataHelper.getStringFromFile(uiContext, "/sfs/help/", "quote.txt"));
		files.put("/extn/sfs/help/quote.txt", "extension text");
		assertEquals("extension text", SFSMetaDataHelper.getStringFromFile(uiContext, "/sfs/help/", "quote.txt"));
		assertEquals("", SFSMetaDataHelper.getStringFromFile(uiContext, "/sfs/help/", "none.txt"));
	}

	@Test
	public void cloneDataElementIsADeepCopyInItsOwnDocument() {
		YFCElement menu = YFCDocument.getDocumentFor("<Menu Id=\"1\"><Item Id=\"2\"/></Menu>").getDocumentElement();
		// Changing the copy's child leaves the original untouched, and the copy belongs to another
		// document.
		YFCElement copy = new SFSPostAuthProvider().cloneDataElement(menu);
		copy.getChildElement("Item").setAttribute("Id", "3");
		assertEquals("2", menu.getChildElement("Item").getAttribute("Id"));
		assertEquals("1", copy.getAttribute("Id"));
		assertNotSame(menu.getOwnerDocument().getDocument(), copy.getOwnerDocument().getDocument());
	}

	@Test
	public void itemDetailsInputListsTheShownAssociationTypesElseIsNull() {
		// With no association list in the context, the input asks for the ISNULL type. Once one is
		// stored, only the types shown in the UI are listed, in list order.
		Element input = new SFSItemDetailsMashup().massageInput(xml("<Item ItemID=\"X\"/>"), null, uiContext);
		assertEquals("ISNULL", SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(input, "ItemAssociationTypeList"),
				"ItemAssociationType").getAttribute("Type"));

		uiContext.setAttribute("getAssociationRelationshipList_output", xml("<L><A AssociationType=\"CrossSell\" ShowInUI=\"Y\"/>"
				+ "<A AssociationType=\"Internal\" ShowInUI=\"N\"/><A AssociationType=\"UpSell\" ShowInUI=\"Y\"/></L>"));
		input = new SFSItemDetailsMashup().massageInput(xml("<Item ItemID=\"X\"/>"), null, uiContext);
		StringBuilder types = new StringBuilder();
		for (Element t : SCXmlUtil.getChildren(SCXmlUtil.getChildElement(input, "ItemAssociationTypeList"), null))
			types.append(t.getAttribute("Type")).append(' ');
		assertEquals("CrossSell UpSell", types.toString().trim());
	}
}
