/*
 * Loads XML and text resources from the web application through the servlet context. getData
 * builds the path as path + fileName + ".xml", parses the resource once, keeps the root element in
 * a static map keyed by that path, and returns SCXmlUtils.getCopy of the cached element rather
 * than the element itself. getStringFromFile reads a text file, trying the same path under "/extn"
 * first and falling back to the plain path when that gives no content. Both readers join lines
 * with no separator, so line breaks are dropped.
 */
package com.obbenor.sfs.common;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SFSMetaDataHelper {

  /**
   * Shared by all callers and never cleared; a missing resource is stored as a null value, and
   * containsKey still finds it, so that load is not retried.
   */
  private static Map MetaDataMap = Collections.synchronizedMap(new HashMap());

  /**
   * The check and the put are two steps, so two first calls for the same path can both load it;
   * the last put wins.
   */
  public static Element getData(SCUIContext uiContext, String path,
      String fileName) {
    Element elem = null;
    String sMetadataPath = "";
    // Example: path "/sfs/metadata/sortingorder/" and fileName "X" give
    // "/sfs/metadata/sortingorder/X.xml".
    sMetadataPath = path + fileName + ".xml";
    if (MetaDataMap.containsKey(sMetadataPath)) {
      elem = (Element) MetaDataMap.get(sMetadataPath);
    } else {
      elem = loadData(uiContext, sMetadataPath);
      MetaDataMap.put(sMetadataPath, elem);
    }
    return SCXmlUtils.getCopy(elem);
  }

  public static synchronized Element loadData(SCUIContext uiContext,
      String sMetadataPath) {
    Document elemDoc;
    Element elem = null;
    String inputLine;
    InputStream inStream = uiContext.getServletContext().getResourceAsStream(
        sMetadataPath);
    // A missing resource returns null without parsing, and getData caches that null.
    if (inStream == null) {
      return elem;
    }
    try {

      BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
      StringBuffer xmlbuffer = new StringBuffer();
      // readLine strips line terminators, so the lines are joined directly into one string.
      while ((inputLine = in.readLine()) != null)
        xmlbuffer.append(inputLine);
      in.close();
      elemDoc = YFCDocument.getDocumentFor(xmlbuffer.toString()).getDocument();

      elem = elemDoc.getDocumentElement();
    } catch (IOException ioe) {
      // On a read error the trace is printed and null is returned, because elem is set only after
      // a successful parse.
      ioe.printStackTrace();
    }

    return elem;
  }

  public static String getStringFromFile(SCUIContext uiContext, String path,
      String fileName) {
    String sFileContent = "";
    String sFilePath = path + fileName;
    // The "/extn" copy wins when it has content; an empty or missing one falls back to the plain
    // path.
    sFileContent = loadDataFromFile(uiContext, "/extn" + sFilePath);
    if (SCUIUtils.isVoid(sFileContent))
      sFileContent = loadDataFromFile(uiContext, sFilePath);

    return sFileContent;
  }

  public static synchronized String loadDataFromFile(SCUIContext uiContext,
      String sFilePath) {
    String fileContent = "";
    String inputLine;
    InputStream inStream = uiContext.getServletContext().getResourceAsStream(
        sFilePath);
    if (inStream == null) {
      // A missing resource yields the empty string, which getStringFromFile treats as void and
      // answers with the fallback.
      return fileContent;
    }
    try {

      BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
      StringBuffer buffer = new StringBuffer();
      while ((inputLine = in.readLine()) != null)
        buffer.append(inputLine);
      in.close();
      return buffer.toString();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return fileContent;
  }
}
