// Stand-in for the framework's presentation convertor registry
// (com.obbenor.ui.web.framework.helpers.SCUIPresentationDataConversionHelper).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;
import com.obbenor.ui.web.framework.presentation.data.ISCUIPresentationDataConvertor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SCUIPresentationDataConversionHelper {

	private static final Map<String, Registered> ATTRIBUTE_CONVERTORS = new ConcurrentHashMap<String, Registered>();
	private static final Map<String, Registered> ELEMENT_CONVERTORS = new ConcurrentHashMap<String, Registered>();

	private static final class Registered {
		final Object convertor;
		final int priority;

		Registered(Object convertor, int priority) {
			this.convertor = convertor;
			this.priority = priority;
		}
	}

	public static void registerConvertor(String attrName, ISCUIPresentationDataConvertor convertor, int priority,
			ServletContext servletContext) {
		register(ATTRIBUTE_CONVERTORS, attrName, convertor, priority);
	}

	public static void registerElementConvertor(String elementPath, ISCUIDataConvertor<Element> convertor,
			int priority, ServletContext servletContext) {
		register(ELEMENT_CONVERTORS, elementPath, convertor, priority);
	}

	/**
	 * Keeps the convertor unless one of a higher priority is registered for the name.
	 */
	private static void register(Map<String, Registered> map, String name, Object convertor, int priority) {
		Registered old = map.get(name);
		if (old == null || old.priority <= priority)
			map.put(name, new Registered(convertor, priority));
		LoggerFactory.getLogger(SCUIPresentationDataConversionHelper.class).info("Registered convertor {} for {}",
				convertor.getClass().getName(), name);
	}

	/**
	 * Applies the registered element convertors (by path from the root, such as /ItemList/Item)
	 * and attribute convertors (by name, with PRIVATE_CURRENT_NODE set to the holding element).
	 */
	@SuppressWarnings("unchecked")
	public static void convert(Element elem, String parentPath, SCUIContext uiContext) {
		String path = parentPath + "/" + elem.getNodeName();
		Registered elementConvertor = ELEMENT_CONVERTORS.get(path);
		if (elementConvertor != null)
			((ISCUIDataConvertor<Element>) elementConvertor.convertor).convertValue(elem.getNodeName(), elem, uiContext);
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			Registered convertor = ATTRIBUTE_CONVERTORS.get(attr.getName());
			if (convertor != null) {
				uiContext.setAttribute("PRIVATE_CURRENT_NODE", elem);
				attr.setValue(((ISCUIPresentationDataConvertor) convertor.convertor).getDisplayValue(attr.getName(),
						attr.getValue(), uiContext));
			}
		}
		for (Element child : SCXmlUtil.getChildren(elem, null))
			convert(child, path, uiContext);
	}
}
