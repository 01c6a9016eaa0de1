// Stand-in for the platform's element wrapper (com.yantra.yfc.dom.YFCElement) over org.w3c.dom.Element.
package com.yantra.yfc.dom;

import com.obbenor.baseutil.SCXmlUtil;
import com.yantra.yfc.core.YFCIterable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class YFCElement extends YFCNode {

	public YFCElement(Element element) {
		super(element);
	}

	private Element element() {
		return (Element) node;
	}

	/**
	 * The attribute's value, "" when it is missing.
	 */
	public String getAttribute(String name) {
		return element().getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		element().setAttribute(name, value);
	}

	public void setAttribute(String name, int value) {
		element().setAttribute(name, Integer.toString(value));
	}

	public boolean getBooleanAttribute(String name) {
		return SCXmlUtil.getBooleanAttribute(element(), name);
	}

	public Map<String, String> getAttributes() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = element().getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		return map;
	}

	public YFCElement getChildElement(String name) {
		Element child = SCXmlUtil.getChildElement(element(), name);
		return child == null ? null : new YFCElement(child);
	}

	public YFCIterable<YFCElement> getChildren() {
		return getChildren(null);
	}

	public YFCIterable<YFCElement> getChildren(String name) {
		ArrayList<YFCElement> list = new ArrayList<YFCElement>();
		for (Element child : SCXmlUtil.getChildren(element(), name))
			list.add(new YFCElement(child));
		return new YFCIterable<YFCElement>(list.iterator());
	}

	public YFCElement createChild(String name) {
		return new YFCElement(SCXmlUtil.createChild(element(), name));
	}

	/**
	 * Appends a deep copy of the given element as the last child and answers it.
	 */
	public YFCNode importNode(YFCElement other) {
		return new YFCElement(SCXmlUtil.importElement(element(), (Element) other.getDOMNode()));
	}

	public void appendChild(YFCNode child) {
		element().appendChild(child.getDOMNode());
	}

	public boolean hasChildNodes() {
		return element().hasChildNodes();
	}

	public YFCDocument getOwnerDocument() {
		return new YFCDocument(element().getOwnerDocument());
	}

	public String getString() {
		return SCXmlUtil.getString(element());
	}
}
