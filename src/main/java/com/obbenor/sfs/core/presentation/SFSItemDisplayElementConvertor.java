/*
 * Adds a readable label to an item element as its ItemDisplayAttr attribute. convertValue passes a
 * void element through unchanged; otherwise it calls getDisplayValue, which computes the label
 * with getItemDisplay, sets the attribute only when it is absent and returns the same, now
 * modified, element. The label comes from the item's own DISPLAY attribute group, ordered by
 * SequenceNo, when a DISPLAY group type exists, and otherwise from ItemID and ShortDescription.
 * getBundleString picks the localized pattern and fills it with MessageFormat.
 */
package com.obbenor.sfs.core.presentation;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUILocalizationHelper;
import com.obbenor.ui.web.framework.presentation.data.ISCUIDataConvertor;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.text.MessageFormat;
import java.util.Iterator;

import org.w3c.dom.Element;

public class SFSItemDisplayElementConvertor implements ISCUIDataConvertor<Element>{
	
	/**
	 * Bundle key of the pattern filled with the DISPLAY attribute values, where {0} takes the
	 * value with SequenceNo 0.
	 */
	public static final String DISPLAY_BUNDLE_ENTRY = "ItemDisplayConfigurationForLineDisplay";
	/**
	 * Bundle key of the pattern filled with ItemID as {0} and ShortDescription as {1}.
	 */
	public static final String DISPLAY_BUNDLE_ENTRY_NO_ATTRIBUTELIST = "ItemDisplayConfigurationForLineDisplayNoAttributeList";

	@Override
	public Element convertValue(String elementName, Element input, SCUIContext context) {
		// A void input is returned as is, so nothing is computed or written.
		if(SCUIUtils.isVoid(input))
		{
			return input;
		}
		
		 return getDisplayValue(input, context);
	}

	private Element getDisplayValue(Element input, SCUIContext context) 
	{
		String value = getItemDisplay(input, context);
		// An ItemDisplayAttr already on the element is kept, although the label is still computed
		// before this check.
		if (!SCXmlUtil.hasAttribute(input, "ItemDisplayAttr")) {
			input.setAttribute("ItemDisplayAttr", value);
        }

		return input;
	}

	/**
	 * Here the input is the item element itself, not its PrimaryInformation child, so the lists
	 * and ItemID are read from it directly.
	 */
	public static String getItemDisplay(Element input, SCUIContext context) {
		
		String returnString ="";
		
		Element itemAttributeGroupTypeList = SCXmlUtil.getChildElement(input, "ItemAttributeGroupTypeList");
		Element ItemAttributeDisplayGroupType = getValidItemGroupType(itemAttributeGroupTypeList);
		
		// When a DISPLAY group type exists, the result is "" unless a DISPLAY group with an
		// ItemAttributeList is found.
		if(!SCUIUtils.isVoid(ItemAttributeDisplayGroupType))
		{
			Element itemAttributeGroupList = SCXmlUtil.getChildElement(ItemAttributeDisplayGroupType, "ItemAttributeGroupList");
			
			if(!SCUIUtils.isVoid(itemAttributeGroupList))
			{
			    for (Iterator itrItemAttributeGroupList = SCXmlUtil.getChildren(itemAttributeGroupList); itrItemAttributeGroupList.hasNext();) 
			    {
					Element itemAttributeGroup = (Element)itrItemAttributeGroupList.next();
					String sAttrGroup = itemAttributeGroup.getAttribute("ItemAttributeGroupID");
					
					// Each matching DISPLAY group overwrites returnString, so the last one wins.
					if(SCUIUtils.equals(sAttrGroup, "DISPLAY")){
						
						Element itemAttributeList = SCXmlUtil.getChildElement(itemAttributeGroup, "ItemAttributeList");
						
						if(!SCUIUtils.isVoid(itemAttributeList))
						{
							// getElementsByTagName counts ItemAttribute descendants at any depth
							// to size the array. Every SequenceNo is used as an index into it, so
							// for three attributes the values must be 0, 1 and 2, and any slot
							// left unset stays null.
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
			
			return getDefaultItemDisplay(context, input);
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

		// A missing PrimaryInformation or an empty ShortDescription yields just the ItemID.
		if(SCUIUtils.isVoid(itemShortDecription)){
			return itemID;
		}

		String []strings = {itemID, itemShortDecription};
		String returnString = getBundleString(context, strings, false);
		
		return returnString;
	}

	private static Element getValidItemGroupType(Element eItemAttributeGroupTypeList) {
		// Only the first type entry marked DISPLAY is used; a missing or childless list gives
		// null, which leads to the default display.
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
	@SuppressWarnings({ "rawtypes", "unused" })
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
		
		// For example, strings ["Large","Red"] with the pattern "{0}, {1}" give "Large, Red".
		sBundleString = MessageFormat.format(sBundleString, strings);

		return sBundleString;
	}
}
