/*
 * XML and UI helpers with several jobs. They reorder an element's children by attribute values and
 * walk slash-separated child paths. They turn YFC elements into DOM elements and elements into
 * strings, and build one leaf mashup per input element. They also resolve dynamic XML bindings
 * against the request, find the parent application name and localize an attribute through a tree.
 * sortChildren relies on the nested comparator, which reads values through getDoubleAttribute,
 * getAttribute and isVoid. The class keeps no fields of its own.
 */
package com.obbenor.sfs.core.utils;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeaf;
import com.obbenor.ui.web.platform.handlers.SCUIXAPIMashupLeafMetaData;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.obbenor.ui.web.platform.utils.SCUIXAPIMashupUtils;
import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.DynamicXML;
import com.yantra.yfc.util.YFCCommon;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SFSUtils {

	public static void sortChildren(Element element, String[] attrNames,
			boolean ascending, boolean numeric) {
		// Only element children are collected; text and comment nodes stay where they are, so the
		// sorted elements end up after them once re-appended.
		ArrayList<Element> children = new ArrayList<Element>();
		for (Iterator<Element> itr = getChildren(element); itr.hasNext();) {
			children.add(itr.next());
		}
		// Collections.sort is stable, so children that compare equal keep their document order.
		Collections.sort(children, new XMLNodeComparer(ascending, attrNames, numeric));

		// Remove all the children first, then re-add them
		for (int i = 0; i < children.size(); i++) {
			// Example: children with Priority "3", "" and "1", sorted ascending and numeric,
			// compare as 3.0, 0.0 and 1.0 and are re-appended as "", "1", "3".
			element.removeChild(children.get(i));
		}

		// re-add the children in a sorted order
		for (int i = 0; i < children.size(); i++) {
			element.appendChild(children.get(i));
		}
	}


	/**
	 * Returns an iterator over a separate list, so callers may remove or move the children while
	 * iterating; a null or childless element gives an empty iterator.
	 */
	public static Iterator<Element> getChildren(Element ele) {
		ArrayList<Element> list = new ArrayList<Element>();

		if (ele != null) {
			if (ele.hasChildNodes()) {
				NodeList childList = ele.getChildNodes();
				for (int i = 0; i < childList.getLength(); i++) {
					if (childList.item(i) instanceof Element)
						list.add((Element) childList.item(i));
				}
			}
		}
		return list.iterator();
	}

	/**
	 * Orders elements by a list of attribute names: the first name decides, later names break
	 * ties, and the sign is flipped for descending order.
	 */
	static class XMLNodeComparer implements Comparator {
		boolean ascendingSort = true;
		String[] attributes;
		boolean numeric = false;

		XMLNodeComparer(boolean direction, String[] attrNames, boolean numeric) {
			this.ascendingSort = direction;
			this.attributes = attrNames;
			this.numeric = numeric;
		}

		XMLNodeComparer(boolean direction, String[] attrNames) {
			this(direction, attrNames, false);
		}

		@Override
		public int compare(Object o1, Object o2) {
			Element ele1 = (Element) o1;
			Element ele2 = (Element) o2;
			int val = 0;
			for (int i = 0; i < attributes.length; i++) {
				Comparable attr1, attr2;
				if (numeric) {
					// In numeric mode a void value counts as 0.0, and a non-numeric value throws
					// NumberFormatException from parseDouble.
					attr1 = new Double(SFSUtils.getDoubleAttribute(ele1, attributes[i]));
					attr2 = new Double(SFSUtils.getDoubleAttribute(ele2, attributes[i]));
				} else {
					// In text mode values compare as strings, so "10" sorts before "9"; a missing
					// attribute reads as the empty string and sorts first when ascending.
					attr1 = ele1.getAttribute(attributes[i]);
					attr2 = ele2.getAttribute(attributes[i]);
				}
				// A null value goes after a non-null one in ascending order and before it in
				// descending order; two nulls tie.
				val = (ascendingSort ? 1 : -1)
						* (attr1 == null ? (attr2 == null ? 0 : 1)
								: (attr2 == null ? -1 : attr1.compareTo(attr2)));
				if (val != 0)
					return val;
			}
			return 0;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}

	/**
	 * List containing SCUIXAPIMashupLeaf instances, one for each input
	 * element.
	 *
	 *
	 * @param inputElementsNodeList
	 *            An Array of Input Elements for the leaf mashups.
	 * @param uiContext
	 *            The SCUIContext instance used to look up the mashup meta-data.
	 * @param mashupId
	 *            The mashup id for which the meta-data is being created.
	 * @return ArrayList containing list of instances of SCUIXAPIMashupLeaf
	 *         class.
	 */
	public static ArrayList<SCUIXAPIMashupLeaf> getMultiXAPILeafArrayList(
			ArrayList<Element> inputElementsNodeList,
			SCUIContext uiContext, String mashupId) {
		// ArrayList to return.
		ArrayList<SCUIXAPIMashupLeaf> FlattenedMashups = new ArrayList<SCUIXAPIMashupLeaf>();
		// Getting mashup Meta-Data
		SCUIMashupMetaData mashupMetaData = SCUIXAPIMashupUtils
				.getMashupMetadata(uiContext, mashupId);

		// Metadata is looked up once and shared. Each input still gets its own leaf metadata
		// object, the result keeps input order, and an empty list gives an empty result.
		int length = inputElementsNodeList.size();

		for (int i = 0; i < length; i++) {
			Element input = inputElementsNodeList.get(i);
			SCUIXAPIMashupLeafMetaData leaf = new SCUIXAPIMashupLeafMetaData(
					mashupId, mashupMetaData);
			SCUIXAPIMashupLeaf leafMashup = new SCUIXAPIMashupLeaf();
			leafMashup.setLeafMetaData(leaf);
			leafMashup.setInputElement(SCXmlUtils.getCopy(input));
			FlattenedMashups.add(leafMashup);
		}
		return FlattenedMashups;
	}

	/**
	 * Takes an element and attribute name as input(ele,attrName) and returns
	 * the attribute value of the attribute as double, if the value is void
	 * returns 0
	 *
	 * @param ele
	 *            XML element
	 * @param attrName
	 *            Attribute name
	 * @return double Attribute value as double
	 */
	public static double getDoubleAttribute(Element ele, String attrName) {
		String val = getAttribute(ele, attrName);
		// Example: "2.5" gives 2.5, while a null element, a missing attribute or "  " gives 0.0.
		return isVoid(val) ? 0.0 : Double.parseDouble(val);
	}

	public static String getAttribute(Element ele, String attrName) {
		return ele == null ? null : ele.getAttribute(attrName);
	}

	public static boolean isVoid(String inStr) {
		// Whitespace-only strings count as void; for example, " " returns true.
		return inStr == null ? true : inStr.trim().length() == 0;
	}
	
	public static Element getElementFor(YFCElement elem) {
		Element retElem = null;
		if (!SCUIUtils.isVoid(elem)) {
			// Converts the YFC element by round-tripping it through its string form into a
			// document whose root element is returned.
			retElem = YFCDocument.getDocumentFor(elem.getString()).getDocument()
					.getDocumentElement();
		}
		return retElem;
	}
	
	public static Element getElement(Element element, String expression, boolean createIfNotExists) {
        if (SCUIUtils.isVoid(expression)) {
            return null;
        }
        int stindex = 0;
        // Drop the namespace prefix up to and including the ':'
        expression = ((stindex = expression.indexOf(':')) > -1) ? expression.substring(stindex + 1) : expression;
        // Example: "x:Order//OrderLine" becomes the segments Order, empty and OrderLine. The empty
        // segment is skipped, and Order is looked up as a child of the given element rather than
        // matched against it.
        String[] expr = expression.split("/");
        for (int j = 0, len = expr.length; j < len; j++) {
        	if (!SCUIUtils.isVoid(expr[j])) {
	            // Once a segment finds no child, null is returned without trying the rest;
	            // createIfNotExists is passed on to every lookup.
	            if (element == null) {
	                return element;
	            }
	            element = SCXmlUtil.getChildElement(element, expr[j], createIfNotExists);
        	}
        }
        return element;
    }
	
	
	public static Element resolveDynamicBinding(Element element, SCUIContext uiContext) {
		// The context attribute is set before the DynamicXML is built and resolved, and it is left
		// in place afterwards.
		uiContext.replaceAttribute("SCUI_XAPICALL_ATTR", "SCUI_XAPICALL");
		DynamicXML dynamicXml = new DynamicXML(SCUIPlatformUtils.getYFCElementFor(element));
		
		YFCElement elem = dynamicXml.getElement(uiContext.getRequest());
		// Only the local parameter is reassigned, so callers must use the returned element; their
		// own reference is not updated.
		element = (Element) elem.getDOMNode();
		return element;
	}
	
	public static String getString(Element ele) {
		if (ele == null)
			return null;

		StringWriter stringWriter = new StringWriter();
		// Serializes through writeXml without closing, then closes the StringWriter itself and
		// ignores a failed close.
		SFSUtils.writeXml(ele, stringWriter, false);
		String retVal = stringWriter.toString();
		try {
			stringWriter.close();
		} catch (Exception e) {
		}
		return retVal;
	}

	public static void writeXml(Element ele, Writer w, boolean closeWriter) {
		try {
			if (ele != null && w != null) {
				OutputFormat formatter = new OutputFormat();
				formatter.setEncoding("UTF-8");
				formatter.setIndenting(true);
				XMLSerializer ser = new XMLSerializer(w, formatter);
				ser.serialize(ele);
				w.flush();
			}
			if (w != null && closeWriter)
				w.close();
		} catch (Exception e) {
			throw new RuntimeException("Error writing xml to stream: ", e);
		}
	}
	
	public static String getParentAppContext(SCUIContext uiContext) {
		// The session value wins, and the request parameter "ParentApp" is read only when the
		// session has none. The cast fails if a non-String is stored under that key.
		String parentApp = (String) SFSSessionUtils.getObjFromSession(uiContext.getSession(), "ParentApp");
		if(YFCCommon.isVoid(parentApp))
		{
		parentApp= uiContext.getRequest().getParameter("ParentApp");
		}
		// Returns null, rather than a void value, when neither source has a value.
		if(!YFCCommon.isVoid(parentApp))
		{
		return parentApp;
		}
		return null;
		
	}
	
	public static void localizeElementAttibute(SCUIContext uiContext,YFCElement element,String attributeName){
		// Only descendants are localized, never the element passed in, and each child's subtree is
		// handled before the child itself.
		YFCIterable<YFCElement> children = element.getChildren();
		String localizedString = null;
		while(children.hasNext())
		{
			YFCElement e = children.next();
			if(e.hasChildNodes()){
			
				localizeElementAttibute(uiContext,e,attributeName);
				// The current attribute value is used as the lookup key. It is replaced only when
				// the lookup gives a non-void string; otherwise the original value stays.
				localizedString = SCUILocalizationHelper.getString(uiContext, e.getAttribute(attributeName));
				
				if(!SCUIUtils.isVoid(localizedString)){
					
				e.setAttribute(attributeName, localizedString);
				}
			}
			else
			{
				localizedString = SCUILocalizationHelper.getString(uiContext, e.getAttribute(attributeName));
				if(!SCUIUtils.isVoid(localizedString)){
					
				e.setAttribute(attributeName, localizedString);
				}
				
			}
		}
		
	}
}
