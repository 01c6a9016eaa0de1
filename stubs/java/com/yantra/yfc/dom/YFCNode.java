// Stand-in for the platform's DOM node wrapper (com.yantra.yfc.dom.YFCNode).
package com.yantra.yfc.dom;

import org.w3c.dom.Node;

public class YFCNode {

	protected final Node node;

	protected YFCNode(Node node) {
		this.node = node;
	}

	public Node getDOMNode() {
		return node;
	}
}
