// Stand-in for the platform's DOM helper (com.obbenor.baseutil.SCXmlUtil): plain org.w3c.dom code.
package com.obbenor.baseutil;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCXmlUtil {

	private static final DocumentBuilderFactory FACTORY = DocumentBuilderFactory.newInstance();

	/**
	 * Creates a new document whose root element has the given name.
	 */
	public static Document createDocument(String rootName) {
		try {
			Document doc = FACTORY.newDocumentBuilder().newDocument();
			if (rootName != null)
				doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses a stream; answers null when the stream is null or does not hold well-formed XML.
	 */
	public static Document createFromStream(InputStream in) {
		if (in == null)
			return null;
		try {
			return FACTORY.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses a string; answers null when it is not well-formed XML.
	 */
	public static Document createFromString(String xml) {
		if (xml == null)
			return null;
		try {
			return FACTORY.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static String getAttribute(Element elem, String name) {
		if (elem == null || !elem.hasAttribute(name))
			return null;
		return elem.getAttribute(name);
	}

	public static boolean getBooleanAttribute(Element elem, String name) {
		String value = getAttribute(elem, name);
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * Answers 0 for a missing or non-numeric value.
	 */
	public static int getIntAttribute(Element elem, String name) {
		String value = getAttribute(elem, name);
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean hasAttribute(Element elem, String name) {
		return elem != null && elem.hasAttribute(name);
	}

	public static void setAttribute(Element elem, String name, String value) {
		if (elem != null && value != null)
			elem.setAttribute(name, value);
	}

	public static Element getChildElement(Element parent, String name) {
		return getChildElement(parent, name, false);
	}

	public static Element getChildElement(Element parent, String name, boolean create) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return create ? createChild(parent, name) : null;
	}

	public static Iterator<Element> getChildren(Element parent) {
		return getChildrenList(parent).iterator();
	}

	public static ArrayList<Element> getChildrenList(Element parent) {
		return getChildren(parent, null);
	}

	/**
	 * Element children with the given name (every element child for a null name); empty for a
	 * null parent.
	 */
	public static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent == null)
			return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
				list.add((Element) n);
		}
		return list;
	}

	/**
	 * The elements reached by a child path such as "A/B/C" below the given element.
	 */
	public static ArrayList<Element> getElements(Element parent, String path) {
		ArrayList<Element> current = new ArrayList<Element>();
		if (parent == null)
			return current;
		current.add(parent);
		for (String step : path.split("/")) {
			if (step.isEmpty())
				continue;
			ArrayList<Element> next = new ArrayList<Element>();
			for (Element e : current)
				next.addAll(getChildren(e, step));
			current = next;
		}
		return current;
	}

	/**
	 * The first element on the child path whose attribute has the given value.
	 */
	public static Element getElementByAttribute(Element parent, String path, String attr, String value) {
		for (Element e : getElements(parent, path)) {
			if (e.hasAttribute(attr) && e.getAttribute(attr).equals(value))
				return e;
		}
		return null;
	}

	/**
	 * A deep copy that is the root of a new document; null for null.
	 */
	public static Element getCopy(Element elem) {
		if (elem == null)
			return null;
		Document doc = createDocument(null);
		doc.appendChild(doc.importNode(elem, true));
		return doc.getDocumentElement();
	}

	public static String getString(Element elem) {
		return serialize(elem);
	}

	public static String getString(Document doc) {
		return serialize(doc);
	}

	private static String serialize(Node node) {
		if (node == null)
			return null;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Appends a deep copy of child to parent and answers the copy.
	 */
	public static Element importElement(Element parent, Element child) {
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	public static void removeNode(Node node) {
		if (node != null && node.getParentNode() != null)
			node.getParentNode().removeChild(node);
	}

	/**
	 * Descendant elements of the given name, in document order.
	 */
	public static List<Element> getDescendants(Element elem, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = elem.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}
}
