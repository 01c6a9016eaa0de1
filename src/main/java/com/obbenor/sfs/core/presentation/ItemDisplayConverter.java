/*
 * Builds a display label for an item from localized message patterns. getDisplayValue fills in
 * only a blank value for the field "DisplayItemDescription", and only when the current node in the
 * context is a PrimaryInformation element; it then passes that node to getItemDisplay, which works
 * on the node's parent item. If the item has a DISPLAY attribute group type, the values of its
 * DISPLAY group are ordered by SequenceNo and formatted with one pattern. Otherwise
 * getDefaultItemDisplay formats ItemID and ShortDescription with a second pattern, and
 * getBundleString picks that pattern and applies MessageFormat.
 */
package com.obbenor.sfs.core.presentation;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.presentation.data.ISCUIPresentationDataConvertor;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.text.MessageFormat;
import java.util.Iterator;

import org.w3c.dom.Element;

/*
 * Converter is used to display item as <item-id> <short-description> in UI form label.
 * 
 * Eg. <item-id>-000-001
 * 	   <short-description> - Snap top Length4
 */
	
public class ItemDisplayConverter implements ISCUIPresentationDataConvertor{

	/**
	 * Resource bundle key for the pattern used when the item has a DISPLAY attribute group; its
	 * placeholders are filled in SequenceNo order.
	 */
	public static final String DISPLAY_BUNDLE_ENTRY = "ItemDisplayConfigurationForLineDisplay";
	/**
	 * Bundle key for the pattern filled with ItemID as {0} and ShortDescription as {1}.
	 */
	public static final String DISPLAY_BUNDLE_ENTRY_NO_ATTRIBUTELIST = "ItemDisplayConfigurationForLineDisplayNoAttributeList";
	
	@Override
	public String getDisplayValue(String name, String value,SCUIContext beanContext) {
		
		// With no field name there is nothing to match, so the value passes through unchanged.
		if (SCUIUtils.isVoid(name)) {
			return value;
		}
		
		// A value that is already present is never replaced; only blank values are computed.
		if(!SCUIUtils.isVoid(value)){
			return value;
		}
		
		if (SCUIUtils.equals(name, "DisplayItemDescription")) {
			// The node being rendered is read from the context, and only a PrimaryInformation node
			// qualifies, because getItemDisplay reads its parent item.
			Element elem = (Element) beanContext.getAttribute("PRIVATE_CURRENT_NODE");
			if (!SCUIUtils.isVoid(elem) && SCUIUtils.equals(elem.getNodeName(), "PrimaryInformation")) {
				value = getItemDisplay(elem, beanContext);
			}
			
		}
		
		return value;
	}

	/**
	 * Public and static, so it can be called directly with a PrimaryInformation element; it
	 * returns "" when the parent is void.
	 */
	public static String getItemDisplay(Element elem, SCUIContext context) {
		
		String returnString ="";
		// The parent of PrimaryInformation is taken as the item element that holds
		// ItemAttributeGroupTypeList and ItemID.
		Element itemElem = (Element) elem.getParentNode();
		
		if(SCUIUtils.isVoid(itemElem))
		{
			return "";
		}
		
		Element itemAttributeGroupTypeList = SCXmlUtil.getChildElement(itemElem, "ItemAttributeGroupTypeList");
		Element ItemAttributeDisplayGroupType = getValidItemGroupType(itemAttributeGroupTypeList);
		
		// Once a DISPLAY group type exists, the attribute-list format is chosen; the result stays
		// "" if no DISPLAY group with an ItemAttributeList is found.
		if(!SCUIUtils.isVoid(ItemAttributeDisplayGroupType))
		{
			Element itemAttributeGroupList = SCXmlUtil.getChildElement(ItemAttributeDisplayGroupType, "ItemAttributeGroupList");
			
			if(!SCUIUtils.isVoid(itemAttributeGroupList))
			{
			    for (Iterator itrItemAttributeGroupList = SCXmlUtil.getChildren(itemAttributeGroupList); itrItemAttributeGroupList.hasNext();) 
			    {
					Element itemAttributeGroup = (Element)itrItemAttributeGroupList.next();
					String sAttrGroup = itemAttributeGroup.getAttribute("ItemAttributeGroupID");
					
					// Only groups with the ID DISPLAY contribute, and if several match, the last
					// one processed sets the result.
					if(SCUIUtils.equals(sAttrGroup, "DISPLAY")){
						
						Element itemAttributeList = SCXmlUtil.getChildElement(itemAttributeGroup, "ItemAttributeList");
						
						if(!SCUIUtils.isVoid(itemAttributeList))
						{
							// The array is sized by the count of ItemAttribute elements, and each
							// SequenceNo is used as an index into it, so the sequence numbers must
							// run from 0 to that count minus one. For example, SequenceNo 1 with
							// Value "Red" and SequenceNo 0 with Value "Large" give
							// ["Large","Red"], which fill {0} and {1}.
							int length = itemAttributeList.getElementsByTagName("ItemAttribute").getLength();
							String[] strings = new String[length];
							
						    for (Iterator itrItemAttributeList = SCXmlUtil.getChildren(itemAttributeList); itrItemAttributeList.hasNext();)
						    {
						    	Element itemAttribute = (Element)itrItemAttributeList.next();
						    	int sequenceNo = SCXmlUtil.getIntAttribute(itemAttribute, "SequenceNo");
						    	
								strings[sequenceNo] = SCXmlUtil.getAttribute(itemAttribute, "Value");
							}

						    returnString = getBundleString(context, strings, true);
						}
					}
				}
			}
			
			return returnString;
			
		}else{
			
			return getDefaultItemDisplay(context, itemElem);
		}
	}
	
	private static String getDefaultItemDisplay(SCUIContext context, Element itemElem){
		
		String itemShortDecription = null;
		String itemID = itemElem.getAttribute("ItemID");
		
		Element primaryItemInformation = SCXmlUtil.getChildElement(itemElem, "PrimaryInformation");
		
		if (!SCUIUtils.isVoid(primaryItemInformation)) 
		{
			itemShortDecription = primaryItemInformation.getAttribute("ShortDescription");
		}

		// Without a short description, the bare ItemID is returned and no bundle lookup happens.
		if(SCUIUtils.isVoid(itemShortDecription)){
			return itemID;
		}

		// For example, ItemID "A1" and ShortDescription "Bolt" with the pattern "{0} - {1}" give
		// "A1 - Bolt".
		String []strings = {itemID, itemShortDecription};
		String returnString = getBundleString(context, strings, false);
		
		return returnString;
	}

	/**
	 * Returns the first child whose ItemAttributeGroupType is DISPLAY, or null when the list is
	 * missing, has no children or has no such entry.
	 */
	private static Element getValidItemGroupType(Element eItemAttributeGroupTypeList) {
		if (!SCUIUtils.isVoid(eItemAttributeGroupTypeList) && eItemAttributeGroupTypeList.hasChildNodes()) {
			
			for (Iterator<Element> itr = SCXmlUtil.getChildren(eItemAttributeGroupTypeList); 
					itr.hasNext();) {
				Element e = itr.next();
				String sAttrGroupType = e.getAttribute("ItemAttributeGroupType");
				if (SCUIUtils.equals(sAttrGroupType, "DISPLAY")) {
					return e;
				}

			}
		}

		return null;
	}
	
	/**
	 * This method formats the string using localized string
	 * 
	 * @param context
	 * @param strings
	 * @param isAttributelist
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private static String getBundleString(SCUIContext context, String[] strings, boolean isAttributelist) {
		String sBundleString = "";
		
		if(isAttributelist) 
		{
			sBundleString = SCUILocalizationHelper.getString(context,
					DISPLAY_BUNDLE_ENTRY);
		}
		else
		{
			sBundleString = SCUILocalizationHelper.getString(context,
					DISPLAY_BUNDLE_ENTRY_NO_ATTRIBUTELIST);	
		}
		
		// MessageFormat replaces each {n} with strings[n]; placeholders past the end of the array
		// are left as written, extra entries are ignored and null entries print as "null".
		sBundleString = MessageFormat.format(sBundleString, strings);

		return sBundleString;
	}
}
