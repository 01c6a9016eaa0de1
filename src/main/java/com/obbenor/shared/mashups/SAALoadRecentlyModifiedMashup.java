/*
 * Builds a capped, newest-first list of recently modified opportunity and quote entries for the
 * logged-in user. execute reads the limit and requested entity types from the input element, and
 * getRecentlyModified fetches the matching stored UI state records through getUserUiStateList.
 * parseAndLoadRecentlyModified splits each record's Definition into entries, and updateEntityList
 * inserts each one into a list kept sorted by its modified-date string. formatResponse then turns
 * that shared list into Entity elements under an Entities root.
 */
package com.obbenor.shared.mashups;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.utils.SCUIPlatformUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.ui.backend.util.APICall;
import com.yantra.yfc.ui.backend.util.APIManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SAALoadRecentlyModifiedMashup implements ISCUIMashup
{
    @Override
    public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext)
    {
        ArrayList<Object[]> recentlyModified = new ArrayList<Object[]>();

        // The default of 10 applies when RecordsToDisplay is missing or empty; otherwise the
        // attribute's integer value replaces it.
        int recordCount = 10; //Default is 10
        if(!SCUIUtils.isVoid(((Element)input).getAttribute("RecordsToDisplay"))) 
        {
            recordCount = SCXmlUtil.getIntAttribute((Element)input, "RecordsToDisplay");
        }

        YFCElement userStateList = getRecentlyModified((Element)input, uiContext);
        parseAndLoadRecentlyModified(userStateList, recentlyModified, recordCount);

        return formatResponse(recentlyModified);
    }

    private Object formatResponse(ArrayList<Object[]> recentlyModified)
    {
        YFCElement retVal = YFCDocument.createDocument("Entities").getDocumentElement();
        
        if(!SCUIUtils.isVoid(recentlyModified))
        {
            // The list holds newest records first, so this walks from the oldest record (last
            // index) to the newest; element [1] of each record is its Entity element.
            for(int i = recentlyModified.size() - 1; i >= 0; i--)
            {
                retVal.importNode((YFCElement)recentlyModified.get(i)[1]);
            }
        }
        // The W3C DOM root is returned rather than the YFC wrapper.
        return retVal.getOwnerDocument().getDocument().getDocumentElement();
    }

    private YFCElement getRecentlyModified(Element input, SCUIContext uiContext)
    {
        ArrayList<String> entityList = new ArrayList<String>();
        ArrayList<Element> entities = SCXmlUtil.getChildren(input, "DisplayEntity");
        for(int i = 0; i < entities.size(); i++)
        {
            Element entity = entities.get(i);
            String entityName = entity.getAttribute("Name");
            boolean loadAll = false;
            // "ALL" adds both types; a name matching neither adds nothing, and repeated names add
            // repeated types.
            if("ALL".equals(entityName))
            {
                loadAll = true;
            }
            if(loadAll || "OPPORTUNITY".equals(entityName))
            {
                entityList.add("OPPORTUNITY");
            }
            if(loadAll || "QUOTE".equals(entityName))
            {
                entityList.add("QUOTE");
            }
        }

        String loginid = uiContext.getSecurityContext().getLoginId();
        YFCDocument inputDoc = YFCDocument.getDocumentFor("<UserUiState ApplicationName=\"SFSSYS00001\" />");
        YFCElement inputElem = inputDoc.getDocumentElement();
        inputElem.setAttribute("Loginid", loginid);

        // Exactly one type filters on ComponentName directly; zero or several types build an Or of
        // ComponentName expressions, so OPPORTUNITY plus QUOTE gives two Exp children and zero
        // types gives an empty Or.
        if(entityList.size() == 1)
        {
            inputElem.setAttribute("ComponentName", "SFSSYS00001" + entityList.get(0) + "RecentlyModified");
        }
        else
        {
            YFCElement cmplxQry = inputElem.createChild("ComplexQuery");
            YFCElement orElem = cmplxQry.createChild("Or");
            for(int i = 0; i < entityList.size(); i++)
            {
                YFCElement exp = orElem.createChild("Exp");
                exp.setAttribute("Name", "ComponentName");
                exp.setAttribute("Value", ("SFSSYS00001" + entityList.get(i) + "RecentlyModified"));
            }
        }

        // The output template asks only for ComponentName and Definition, the two attributes the
        // parsing step reads.
        YFCElement templateElem = YFCDocument.getDocumentFor("<UserUiStateList><UserUiState ComponentName=\"\" Definition=\"\" /></UserUiStateList>").getDocumentElement();

        APICall apiCall = new APICall("getUserUiStateList", inputElem, templateElem, "", "", false, false);

        try
        {
            return SCUIPlatformUtils.invokeXAPI(apiCall, inputElem, uiContext);
        }
        catch( APIManager.XMLExceptionWrapper e )
        {
            throw e;
        }
    }

    private void updateEntityList(String newEntity, ArrayList<Object[]> recentlyModified, int recordCount)
    {
        // An entry holds colon-separated type, key, organization code, name and modified date; any
        // trailing field that is absent stays an empty string.
        String[] recentIndividualArray = newEntity.split(":");
        String entityType = "";
        String entityKey = "";
        String orgCode = "";
        String name = "";
        String modifiedDate = "";

        entityType = recentIndividualArray[0];
        if(recentIndividualArray.length > 1)
        {
            entityKey = recentIndividualArray[1];
        }

        if(recentIndividualArray.length > 2)
        {
            orgCode = recentIndividualArray[2];
        }

        if(recentIndividualArray.length > 3)
        {
            name = recentIndividualArray[3];
        }

        if(recentIndividualArray.length > 4)
        {
            modifiedDate = recentIndividualArray[4];
        }

        // Element [0] is the date string used as the sort key and element [1] is the Entity
        // element later imported into the response.
        Object[] newrecord = {modifiedDate, createElem(entityType,entityKey, orgCode, name, modifiedDate)};

        for(int i = 0; i < recentlyModified.size(); i++)
        {
            String compDate = (String)recentlyModified.get(i)[0];
            // Dates compare as strings, and the new record goes just before the first existing
            // record it sorts after; with list ["5","3"], cap 2 and new "4", "4" is not after "5"
            // but is after "3", so "3" is dropped and the list becomes ["5","4"].
            if(modifiedDate.compareTo(compDate) > 0)
            {
                //Have to replace
                if(recentlyModified.size() == recordCount) 
                {
                    // Dropping the oldest record before inserting keeps the list at no more than
                    // recordCount records.
                    recentlyModified.remove(recentlyModified.size() - 1);
                }
                recentlyModified.add(i, newrecord);
                return;
            }
        }

        // A record that sorts no later than every existing one is appended only while there is
        // room, so ties land after earlier entries.
        if(recentlyModified.size() < recordCount) 
        {
            recentlyModified.add(newrecord);
        }
    }

    private YFCElement createElem(String entityType, String entityKey, String orgCode, String name, String modifiedDate)
    {
        // Each Entity lives in its own new document, which is why formatResponse imports it rather
        // than appending it.
        YFCElement newEntity = YFCDocument.createDocument("Entity").getDocumentElement();
        newEntity.setAttribute("EntityType", entityType);
        newEntity.setAttribute("Key", entityKey);
        newEntity.setAttribute("OrganizationCode", orgCode);
        newEntity.setAttribute("Name", name);
        newEntity.setAttribute("ModifiedDate", modifiedDate);
        return newEntity;
    }

    private void parseAndLoadRecentlyModified(YFCElement userStateData, ArrayList<Object[]> recentlyModified, int recordCount)
    {
        // Records from every returned UserUiState are merged into the same capped list.
        Iterator children = userStateData.getChildren("UserUiState");
        while(children.hasNext())
        {
            YFCElement state = (YFCElement)children.next();
            String definition = state.getAttribute("Definition");
            // The pipe is escaped because split takes a regular expression; empty segments are
            // skipped below.
            String recentArray[] = definition.split("\\|");

            //Walk the entries from last to first
            for(int r = recentArray.length-1; r>=0; r--)
            {
                if(recentArray[r].length() > 0)
                {
                    updateEntityList(recentArray[r], recentlyModified, recordCount);
                }
            }
        }
    }



}
