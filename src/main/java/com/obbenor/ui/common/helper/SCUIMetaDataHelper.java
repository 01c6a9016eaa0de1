package com.obbenor.ui.common.helper;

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

/*******************************************************
 * This class is responsible for loading the MetaData
 * 
 *  
 *******************************************************/
public class SCUIMetaDataHelper
{
    /**
     * The key is the path and file name joined together; this map is shared by all threads.
     */
    private static Map   MetaDataMap    = Collections.synchronizedMap(new HashMap());

    /*******************************************************
     * This function retruns a copy of the MetaData contents(layout, MashupRef, Input/Output etc.) if found in Metadata Path.
     * @param uiContext - SCUIContext containing the context detail
     * @param path - Path of the metadata file
     * @param fileName - Name of the metadata file
     * @return contents of the metadata
     *******************************************************/
    public static Element getXmlData( SCUIContext uiContext, String path, String fileName )
    {
        Element elem = null;
        String sMetadataPath = "";
        sMetadataPath = path + fileName;
        if( !SCUIUtils.isDevMode() )
        {
            // Outside dev mode each path is loaded once and cached, including a null result for a
            // missing resource, so files changed later are not picked up until restart.
            if( MetaDataMap.containsKey(sMetadataPath) )
            {
                elem = (Element)MetaDataMap.get(sMetadataPath);
            }
            else
            {
                elem = loadData(uiContext, sMetadataPath);
                MetaDataMap.put(sMetadataPath, elem);
            }
        }
        else
        {
            // In dev mode the file is read on every call so edits show up without a restart.
            elem = loadData(uiContext, sMetadataPath);
        }
        // Callers get a copy so that changes they make never alter the cached element.
        return SCXmlUtils.getCopy(elem);
    }

    /*******************************************************
     * This function loads the MetaData contents
     * @param sMetadataPath - path of the metadata file
     *******************************************************/
    public static synchronized Element loadData( SCUIContext uiContext, String sMetadataPath )
    {
        Element elem = null;

        InputStream inStream = uiContext.getServletContext().getResourceAsStream(sMetadataPath);
        if( inStream == null )
        {
            // A missing resource returns null rather than failing.
            return elem;
        }
        try
        {
            // The reader uses the platform default charset, not the encoding declared in the XML.
            BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
            String inputLine;
            StringBuffer xmlbuffer = new StringBuffer();
            // Lines are joined without their line breaks, so any text that spans lines loses the
            // newline between them.
            while( (inputLine = in.readLine()) != null )
            {
                xmlbuffer.append(inputLine);
            }
            in.close();
            Document elemDoc = YFCDocument.getDocumentFor(xmlbuffer.toString()).getDocument();
            elem = elemDoc.getDocumentElement();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        return elem;
    }
}
