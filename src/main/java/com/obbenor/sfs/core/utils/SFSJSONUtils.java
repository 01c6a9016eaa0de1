/*
 * Converts XML to JSON text and serializes DOM elements to indented XML strings. The
 * request/response overloads first obtain the UI context and set the response content type to HTML
 * with the platform's default encoding. They then delegate to SCUIJSONUtils, as the context
 * overloads do directly. getText goes through writeXml.
 */
package com.obbenor.sfs.core.utils;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSJSONUtils {
	
	public static String getJSONFromXML(HttpServletRequest request,HttpServletResponse response, Element element){
		
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		
		// The content type is set as a side effect of conversion, on the response that belongs to
		// the looked-up context.
		uiContext.getResponse().setContentType("text/html;charset="
				+ APIManager.getInstance().getDefaultEncoding());
		
		return SCUIJSONUtils.getJSONFromXML(element, uiContext);
	}
	
	public static String getJSONFromXML(HttpServletRequest request, HttpServletResponse response, Document document){
		
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
		
		uiContext.getResponse().setContentType("text/html;charset="
				+ APIManager.getInstance().getDefaultEncoding());
		
		return SCUIJSONUtils.getJSONFromXML(document, uiContext);
	}

	public static String getJSONFromXML(Document document,
			SCUIContext uiContext) {
		return SCUIJSONUtils.getJSONFromXML(document, uiContext);
	}
	public static String getJSONFromXML(Element elem,
			SCUIContext uiContext) {
		return SCUIJSONUtils.getJSONFromXML(elem, uiContext);
	}
	
	public static String getchildJSONFromXML(Element elem,
			SCUIContext uiContext,String childName) {
		 // Builds the whole JSON object and then keeps only the member named childName.
		 JSONObject jsonObject = SCUIJSONUtils.getJSONObjectFromXML(elem, uiContext);
		String jsonString = "";
		try {
			// If that member is missing or is not an object, the JSONException is printed and the
			// empty string is returned.
			jsonString = jsonObject.getJSONObject(childName).toString();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Utility method to return XML as a string
	 * 
	 * @param ele
	 *            XML element
	 * @return XML as String
	 */
	public static String getText(Element ele) {
		// A null element gives null rather than an empty string.
		if (ele == null)
			return null;

		StringWriter stringWriter = new StringWriter();
		SFSJSONUtils.writeXml(ele, stringWriter, false);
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
				// Output is indented, with UTF-8 set as the encoding.
				OutputFormat formatter = new OutputFormat();
				formatter.setEncoding("UTF-8");
				formatter.setIndenting(true);
				XMLSerializer ser = new XMLSerializer(w, formatter);
				ser.serialize(ele);
				w.flush();
			}
			// The writer is closed only on request, even when ele is null; getText passes false
			// and closes its own StringWriter.
			if (w != null && closeWriter)
				w.close();
		} catch (Exception e) {
			// Any failure, including one from flush or close, is rethrown unchecked with its cause
			// kept.
			throw new RuntimeException("Error writing xml to stream: ", e);
		}
	}

}
