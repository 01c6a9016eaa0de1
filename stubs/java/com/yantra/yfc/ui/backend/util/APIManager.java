// Stand-in for the order-management API server (com.yantra.yfc.ui.backend.util.APIManager): keeps the records of
// backend-data.xml in memory and answers reads, writes, verifyAddress and multiApi against them.
package com.yantra.yfc.ui.backend.util;

import com.obbenor.baseutil.SCXmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class APIManager {

	/** System property naming another data file than the bundled backend-data.xml. */
	public static final String DATA_FILE_PROPERTY = "sfs.backend.data";

	private static APIManager instance;

	private final Element records;
	private final AtomicLong keys = new AtomicLong(System.currentTimeMillis());

	/**
	 * Thrown for a call the server refuses.
	 */
	public static class XMLExceptionWrapper extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public XMLExceptionWrapper(String message) {
			super(message);
		}
	}

	private APIManager(Element records) {
		this.records = records;
	}

	public static synchronized APIManager getInstance() {
		if (instance == null) {
			String file = System.getProperty(DATA_FILE_PROPERTY);
			try (InputStream in = file == null ? APIManager.class.getResourceAsStream("/backend-data.xml")
					: new FileInputStream(file)) {
				Document doc = SCXmlUtil.createFromStream(in);
				instance = new APIManager(doc == null ? SCXmlUtil.createDocument("Records").getDocumentElement()
						: doc.getDocumentElement());
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot read backend data " + file, e);
			}
		}
		return instance;
	}

	public String getDefaultEncoding() {
		return "UTF-8";
	}

	/**
	 * Runs one API: multiApi, verifyAddress, a read (get..., find...) or a write (any other name).
	 */
	public synchronized Element invoke(String apiName, Element input, Element template) {
		if (apiName == null || apiName.isEmpty() || input == null)
			throw new XMLExceptionWrapper("API call needs a name and an input: " + apiName);
		if (apiName.equals("multiApi"))
			return multiApi(input);
		if (apiName.equals("verifyAddress"))
			return verifyAddress(input, template);
		if (apiName.startsWith("get") || apiName.startsWith("find"))
			return shape(input.getNodeName(), find(input), template);
		return shape(input.getNodeName(), write(input, template), template);
	}

	private Element multiApi(Element input) {
		Element out = SCXmlUtil.createDocument("MultiApi").getDocumentElement();
		for (Element api : SCXmlUtil.getChildren(input, "API")) {
			Element apiOut = SCXmlUtil.createChild(out, "API");
			apiOut.setAttribute("Name", api.getAttribute("Name"));
			Element answer = invoke(api.getAttribute("Name"), first(api, "Input"), first(api, "Template"));
			SCXmlUtil.importElement(SCXmlUtil.createChild(apiOut, "Output"), answer);
		}
		return out;
	}

	private static Element first(Element parent, String name) {
		List<Element> children = SCXmlUtil.getChildren(SCXmlUtil.getChildElement(parent, name), null);
		return children.isEmpty() ? null : children.get(0);
	}

	private Element verifyAddress(Element input, Element template) {
		List<Element> found = find(input);
		Element out = SCXmlUtil.createDocument(template == null ? "PersonInfoList" : template.getNodeName())
				.getDocumentElement();
		out.setAttribute("Status", found.isEmpty() ? "FAILED" : "VERIFIED");
		SCXmlUtil.importElement(out, found.isEmpty() ? input : found.get(0));
		return out;
	}

	private List<Element> find(Element example) {
		List<Element> found = new ArrayList<Element>();
		for (Element record : SCXmlUtil.getChildren(records, example.getNodeName())) {
			if (matches(record, example))
				found.add(record);
		}
		return found;
	}

	/**
	 * Every non-empty attribute of the example that the record also has is equal; a
	 * ComplexQuery/Or needs one Exp to hold; other children match one of the record's children of that name.
	 */
	private static boolean matches(Element record, Element example) {
		NamedNodeMap attrs = example.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			if (!attr.getValue().isEmpty() && record.hasAttribute(attr.getName())
					&& !record.getAttribute(attr.getName()).equals(attr.getValue()))
				return false;
		}
		for (Element child : SCXmlUtil.getChildren(example, null)) {
			if (child.getNodeName().equals("ComplexQuery")) {
				for (Element or : SCXmlUtil.getChildren(child, "Or")) {
					boolean any = false;
					for (Element exp : SCXmlUtil.getChildren(or, "Exp"))
						any |= exp.getAttribute("Value").equals(record.getAttribute(exp.getAttribute("Name")));
					if (!any)
						return false;
				}
				continue;
			}
			List<Element> recordChildren = SCXmlUtil.getChildren(record, child.getNodeName());
			boolean any = recordChildren.isEmpty();
			for (Element recordChild : recordChildren)
				any |= matches(recordChild, child);
			if (!any)
				return false;
		}
		return true;
	}

	private List<Element> write(Element input, Element template) {
		String keyName = keyAttribute(input);
		Element record = null;
		if (keyName != null) {
			for (Element r : SCXmlUtil.getChildren(records, input.getNodeName())) {
				if (r.getAttribute(keyName).equals(input.getAttribute(keyName)))
					record = r;
			}
		}
		List<Element> result = new ArrayList<Element>();
		if (record != null && "Delete".equals(input.getAttribute("Action"))) {
			records.removeChild(record);
			return result;
		}
		if (record == null) {
			record = SCXmlUtil.importElement(records, input);
			String newKey = template == null ? null : keyAttribute(templateElement(template, input.getNodeName()));
			record.setAttribute(newKey == null ? input.getNodeName() + "Key" : newKey, Long.toString(keys.incrementAndGet()));
		} else {
			NamedNodeMap attrs = input.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				record.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			for (Element child : SCXmlUtil.getChildren(input, null)) {
				Element old = SCXmlUtil.getChildElement(record, child.getNodeName());
				Node copy = record.getOwnerDocument().importNode(child, true);
				if (old == null)
					record.appendChild(copy);
				else
					record.replaceChild(copy, old);
			}
		}
		result.add(record);
		return result;
	}

	private static String keyAttribute(Element elem) {
		if (elem == null)
			return null;
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.item(i).getNodeName().endsWith("Key"))
				return attrs.item(i).getNodeName();
		}
		return null;
	}

	private static Element templateElement(Element template, String entity) {
		if (template.getNodeName().equals(entity))
			return template;
		List<Element> list = SCXmlUtil.getDescendants(template, entity);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A template rooted at the entity gives the first match (or an empty element); otherwise the
	 * template's entity element is replaced by all matches; no template gives an EntityList.
	 */
	private static Element shape(String entity, List<Element> found, Element template) {
		if (template != null && template.getNodeName().equals(entity)) {
			return found.isEmpty() ? SCXmlUtil.createDocument(entity).getDocumentElement() : SCXmlUtil.getCopy(found.get(0));
		}
		Element out = template == null ? SCXmlUtil.createDocument(entity + "List").getDocumentElement()
				: SCXmlUtil.getCopy(template);
		Element place = template == null ? null : templateElement(out, entity);
		Element parent = place == null ? out : (Element) place.getParentNode();
		for (Element record : found) {
			Element copy = (Element) out.getOwnerDocument().importNode(record, true);
			parent.insertBefore(copy, place);
		}
		if (place != null)
			parent.removeChild(place);
		return out;
	}
}
