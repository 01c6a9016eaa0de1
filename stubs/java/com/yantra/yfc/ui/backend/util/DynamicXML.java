// Stand-in for the platform's binding resolver (com.yantra.yfc.ui.backend.util.DynamicXML).
package com.yantra.yfc.ui.backend.util;

import com.obbenor.baseutil.SCXmlUtil;
import com.yantra.yfc.dom.YFCElement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class DynamicXML {

	private final YFCElement element;

	public DynamicXML(YFCElement element) {
		this.element = element;
	}

	/**
	 * A copy of the element in which every attribute value written "{name}" is replaced by the
	 * request parameter, else the request attribute, else the session attribute of that name.
	 */
	public YFCElement getElement(HttpServletRequest request) {
		Element copy = SCXmlUtil.getCopy((Element) element.getDOMNode());
		resolve(copy, request);
		return new YFCElement(copy);
	}

	private void resolve(Element elem, HttpServletRequest request) {
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			String v = attr.getValue();
			if (v.length() > 2 && v.startsWith("{") && v.endsWith("}"))
				attr.setValue(lookup(v.substring(1, v.length() - 1), request));
		}
		for (Element child : SCXmlUtil.getChildren(elem, null))
			resolve(child, request);
	}

	private String lookup(String name, HttpServletRequest request) {
		Object value = request.getParameter(name);
		if (value == null)
			value = request.getAttribute(name);
		HttpSession session = request.getSession(false);
		if (value == null && session != null)
			value = session.getAttribute(name);
		return value == null ? "" : value.toString();
	}
}
