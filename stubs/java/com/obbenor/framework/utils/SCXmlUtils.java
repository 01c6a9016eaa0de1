// Stand-in for the framework's DOM helper (com.obbenor.framework.utils.SCXmlUtils); calls SCXmlUtil.
package com.obbenor.framework.utils;

import com.obbenor.baseutil.SCXmlUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SCXmlUtils {

	public static Document createDocument(String rootName) {
		return SCXmlUtil.createDocument(rootName);
	}

	public static Document createFromStream(InputStream in) {
		return SCXmlUtil.createFromStream(in);
	}

	public static Element getChildElement(Element parent, String name) {
		return SCXmlUtil.getChildElement(parent, name);
	}

	public static ArrayList<Element> getChildren(Element parent, String name) {
		return SCXmlUtil.getChildren(parent, name);
	}

	public static ArrayList<Element> getElements(Element parent, String path) {
		return SCXmlUtil.getElements(parent, path);
	}

	public static Element getCopy(Element elem) {
		return SCXmlUtil.getCopy(elem);
	}

	public static String getString(Element elem) {
		return SCXmlUtil.getString(elem);
	}

	public static String getString(Document doc) {
		return SCXmlUtil.getString(doc);
	}

	public static Element importElement(Element parent, Element child) {
		return SCXmlUtil.importElement(parent, child);
	}

	public static void removeNode(Element elem) {
		SCXmlUtil.removeNode(elem);
	}
}
