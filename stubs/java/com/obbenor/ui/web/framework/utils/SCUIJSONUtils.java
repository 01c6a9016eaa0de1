// Stand-in for the framework's XML/JSON converter (com.obbenor.ui.web.framework.utils.SCUIJSONUtils); does the JSON
// work with org.json.
package com.obbenor.ui.web.framework.utils;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SCUIJSONUtils {

	public static String getJSONFromXML(Document doc, SCUIContext uiContext) {
		return getJSONFromXML(doc.getDocumentElement(), uiContext);
	}

	/**
	 * JSON that keeps the root: &lt;A x="1"&gt;&lt;B/&gt;&lt;B/&gt;&lt;/A&gt; gives {"A":{"x":"1","B":[{},{}]}}. The
	 * registered presentation convertors are applied to a copy first.
	 */
	public static String getJSONFromXML(Element elem, SCUIContext uiContext) {
		return toJSON(elem, uiContext).toString();
	}

	public static org.apache.commons.json.JSONObject getJSONObjectFromXML(Element elem, SCUIContext uiContext) {
		return new org.apache.commons.json.JSONObject(toJSON(elem, uiContext));
	}

	private static JSONObject toJSON(Element elem, SCUIContext uiContext) {
		Element copy = SCXmlUtil.getCopy(elem);
		SCUIPresentationDataConversionHelper.convert(copy, "", uiContext);
		return new JSONObject().put(copy.getNodeName(), members(copy));
	}

	private static JSONObject members(Element elem) {
		JSONObject json = new JSONObject();
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			json.put(((Attr) attrs.item(i)).getName(), ((Attr) attrs.item(i)).getValue());
		Map<String, List<Element>> groups = new LinkedHashMap<String, List<Element>>();
		for (Element child : SCXmlUtil.getChildren(elem, null))
			groups.computeIfAbsent(child.getNodeName(), k -> new ArrayList<Element>()).add(child);
		for (Map.Entry<String, List<Element>> group : groups.entrySet()) {
			if (group.getValue().size() == 1) {
				json.put(group.getKey(), members(group.getValue().get(0)));
			} else {
				JSONArray array = new JSONArray();
				for (Element child : group.getValue())
					array.put(members(child));
				json.put(group.getKey(), array);
			}
		}
		return json;
	}

	/**
	 * The inverse of getJSONFromXML: the single top key names the root.
	 */
	public static Document getXmlFromJSON(String json) {
		JSONObject obj = new JSONObject(json);
		if (obj.length() != 1 || !(obj.get(obj.keys().next()) instanceof JSONObject))
			throw new IllegalArgumentException("JSON must hold one top object: " + json);
		String root = obj.keys().next();
		return getXmlFromJSON(obj.getJSONObject(root).toString(), root, null, null);
	}

	/**
	 * XML whose root has the given name and is filled with the members of the JSON object.
	 */
	public static Document getXmlFromJSON(String json, String rootName, Object options, SCUIContext uiContext) {
		Document doc = SCXmlUtil.createDocument(rootName);
		fill(doc.getDocumentElement(), new JSONObject(json));
		return doc;
	}

	private static void fill(Element elem, JSONObject json) {
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				fill(SCXmlUtil.createChild(elem, key), (JSONObject) value);
			} else if (value instanceof JSONArray) {
				for (Object item : (JSONArray) value) {
					Element child = SCXmlUtil.createChild(elem, key);
					if (item instanceof JSONObject)
						fill(child, (JSONObject) item);
					else
						child.setTextContent(String.valueOf(item));
				}
			} else {
				elem.setAttribute(key, String.valueOf(value));
			}
		}
	}
}
