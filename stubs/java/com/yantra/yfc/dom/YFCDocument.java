// Stand-in for the platform's document wrapper (com.yantra.yfc.dom.YFCDocument) over org.w3c.dom.Document.
package com.yantra.yfc.dom;

import com.obbenor.baseutil.SCXmlUtil;
import com.yantra.yfc.util.YFCException;

import org.w3c.dom.Document;

public class YFCDocument extends YFCNode {

	YFCDocument(Document doc) {
		super(doc);
	}

	public static YFCDocument createDocument() {
		return new YFCDocument(SCXmlUtil.createDocument(null));
	}

	public static YFCDocument createDocument(String rootName) {
		return new YFCDocument(SCXmlUtil.createDocument(rootName));
	}

	/**
	 * Parses XML text; text that is not well-formed throws YFCException.
	 */
	public static YFCDocument getDocumentFor(String xml) {
		Document doc = SCXmlUtil.createFromString(xml);
		if (doc == null)
			throw new YFCException("Not a well-formed XML document: " + xml, null);
		return new YFCDocument(doc);
	}

	public static YFCDocument getDocumentFor(Document doc) {
		return new YFCDocument(doc);
	}

	public Document getDocument() {
		return (Document) node;
	}

	public YFCElement getDocumentElement() {
		return getDocument().getDocumentElement() == null ? null : new YFCElement(getDocument().getDocumentElement());
	}

	/**
	 * A copy of the element owned by this document, not yet placed in it.
	 */
	public YFCNode importNode(YFCElement elem, boolean deep) {
		return new YFCElement((org.w3c.dom.Element) getDocument().importNode(elem.getDOMNode(), deep));
	}

	public void appendChild(YFCNode child) {
		getDocument().appendChild(child.getDOMNode());
	}
}
