/*
 * Builds the item details request and then enriches the response with images for the variation
 * items of a model item. Before the call, massageInput copies every association type marked
 * ShowInUI "Y" in the "getAssociationRelationshipList_output" context attribute into the request's
 * ItemAssociationTypeList. After the call, massageOutput runs three steps in order.
 * getVariationItems fetches the variations and also stores them under "VariationItemsOutput".
 * getDistinctAttributeValuesList and getAttributesMap build a map from attribute key to value to
 * image asset. updateVariationItems writes that map's image data onto the variations'
 * ItemAttribute elements.
 */
package com.obbenor.sfs.common.itembrowsing;

import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIJSONUtils;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SFSItemDetailsMashup extends SCUIXAPIMashup{
	
	/*
	 *  This method prepares the input for the item details call.
	 * Reads the association relationship type list from the getAssociationRelationshipList_output context attribute, then iterates through it
	 * to identify the association types that need to be shown in item details page. Then the association types are added 
	 * to the ItemAssociationTypeList of the input.
	 * @see com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageInput(org.w3c.dom.Element,
	 *      com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 *      com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// Per the method comment, the types are added under this ItemAssociationTypeList of the
		// input, so it is looked up with the create flag set before the loop appends to it.
		Element itemAssocTypeList = SCXmlUtil.getChildElement(inputEl, "ItemAssociationTypeList", true);
		Object obj = uiContext.getAttribute("getAssociationRelationshipList_output");
		if (obj instanceof Element){
			Element assocRelationshipTypeList = (Element)obj;
			Iterator<Element> assocRelationshipTypeItr = SCXmlUtil.getChildren(assocRelationshipTypeList);
			if (!SCUIUtils.isVoid(assocRelationshipTypeItr)){
				while (assocRelationshipTypeItr.hasNext()){
					Element assocRelationshipType = assocRelationshipTypeItr.next();
					String assocType = SCXmlUtil.getAttribute(assocRelationshipType, "AssociationType");
					String showInUI = SCXmlUtil.getAttribute(assocRelationshipType, "ShowInUI");
					// Relationships with any other ShowInUI value, or none, are not sent, so their
					// associations are not requested.
					if (SCUIUtils.equals(showInUI, "Y")){
						// Add this association type to the input
						Element itemAssocType = SCXmlUtil.createChild(itemAssocTypeList, "ItemAssociationType");
						SCXmlUtil.setAttribute(itemAssocType, "Type", assocType);
					}
				}
			}
		}
		// If there are no association types, add 'ISNULL' as association type
		Element itemAssocType = SCXmlUtil.getChildElement(itemAssocTypeList, "ItemAssociationType");
		// Because getChildElement returns the first ItemAssociationType child, one type added by
		// the loop is enough to skip the fallback. The fallback runs when the context attribute is
		// absent, is not an Element, or has no entry flagged "Y".
		if (SCUIUtils.isVoid(itemAssocType)) {
			itemAssocType = SCXmlUtil.createChild(itemAssocTypeList, "ItemAssociationType");
			SCXmlUtil.setAttribute(itemAssocType, "Type", "ISNULL");
		}
		// The base class is called only after the list is complete, so it works on the augmented
		// input.
		return super.massageInput(inputEl, mashupMetaData, uiContext);
	}
	
	/**
	 * Updates the URI for the Attribute Image for all the variation Items .
	 * 
	 * @see com.obbenor.ui.web.platform.mashup.SCUIXAPIMashup#massageOutput(org.w3c.dom.Element,
	 *      com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData,
	 *      com.obbenor.ui.web.framework.context.SCUIContext)
	 */
	@Override
	public Element massageOutput(Element outputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		// The result is null when the parent item is not a model item or when the lookup throws,
		// and enrichment is then skipped.
		Element itemElement = getVariationItems(outputEl, uiContext);
		// getElementsByTagName counts Item elements at any depth, so an empty variation list skips
		// both further mashup calls.
		if (!SCUIUtils.isVoid(itemElement) &&
				itemElement.getElementsByTagName("Item").getLength() != 0){
			// This map can be null if the attribute lookup fails; updateVariationItems checks for
			// that before using it.
			Map<String, Map<String,Element>> attributesMap = getDistinctAttributeValuesList(itemElement, uiContext);
			updateVariationItems(itemElement, attributesMap);
		}
		// The variation list is changed in place, and it is the same object stored under
		// "VariationItemsOutput", so the images reach the UI through that context attribute.
		// outputEl itself is returned unchanged.
		return outputEl;
	}

	private Element getVariationItems(Element outputEl, SCUIContext uiContext){
		try{
			Element parentItemElement = SCXmlUtil.getChildElement(outputEl, "Item");
			Element parentPrimaryInfoElement  = SCXmlUtil.getChildElement(parentItemElement, "PrimaryInformation", true);
			// Unless the parent's PrimaryInformation marks IsModelItem as true, no variation
			// mashup is invoked.
			if (!SCXmlUtil.getBooleanAttribute(parentPrimaryInfoElement, "IsModelItem")){
				return null;
			}
			// The query asks for items classified under this model. For a parent ItemID "M100",
			// this gives Item/ClassificationCodes@Model="M100".
			Element inputElement = SCXmlUtil.createDocument("Item").getDocumentElement();
			Element classificationCodesElement = SCXmlUtil.getChildElement(inputElement, "ClassificationCodes", true);
			classificationCodesElement.setAttribute("Model", SCXmlUtil.getAttribute(parentItemElement, "ItemID"));
			
			String modelItemUnitOfMeasure= SCXmlUtil.getAttribute(parentItemElement, "UnitOfMeasure");
			if(!SCUIUtils.isVoid(modelItemUnitOfMeasure)){
				Element primaryInformationElement  = SCXmlUtil.getChildElement(inputElement, "PrimaryInformation", true);
				primaryInformationElement.setAttribute("ModelItemUnitOfMeasure", modelItemUnitOfMeasure);
			}
			
			// The original item details input can arrive as a JSON string. It is converted to XML
			// so that the customer and pricing date fields below can be carried into the variation
			// query.
			Object obj = uiContext.getRequest().getParameter("itemdetails_input");
			if (obj instanceof String){
				obj = SCUIJSONUtils.getXmlFromJSON((String)obj).getDocumentElement();
			}
			if(obj instanceof Element){
				Element itemElement = (Element)obj;
				Element customerInfoElement = SCXmlUtil.getChildElement(itemElement, "CustomerInformation");
				if(!SCUIUtils.isVoid(customerInfoElement)){
					String customerId = SCXmlUtil.getAttribute(customerInfoElement, "CustomerID");
					if(!SCUIUtils.isVoid(customerId)){
						Element inputCustomerInformation = SCXmlUtil.getChildElement(inputElement, "CustomerInformation", true);
						SCXmlUtil.setAttribute(inputCustomerInformation, "CustomerID", customerId);
					}
				}
				String pricingDate = SCXmlUtil.getAttribute(itemElement, "PricingDate");
				if(!SCUIUtils.isVoid(pricingDate)){
					SCXmlUtil.setAttribute(inputElement, "PricingDate", pricingDate);
				}
			}
			// The cast assumes the mashup returns an Element.
			Element variationsItemList = (Element)SCUIMashupHelper.invokeMashup("variationitems_list", inputElement, uiContext);
			uiContext.setAttribute("VariationItemsOutput", variationsItemList);
			return variationsItemList;
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	
	private void updateVariationItems(Element itemList, Map<String, Map<String,Element>> attributesMap) {
	// This collects ItemAttribute elements from every variation item at once, so each one is
	// matched against the same shared map.
	NodeList itemAttributeList = itemList.getElementsByTagName("ItemAttribute");
		for (int i = 0; i < itemAttributeList.getLength(); i++){			
			Element itemAttribute = (Element)itemAttributeList.item(i);
			String sValue = SCXmlUtil.getAttribute(itemAttribute, "Value");
			Element attributeElement = SCXmlUtil.getChildElement(itemAttribute, "Attribute");
			String sAttributeKey = SCXmlUtil.getAttribute(attributeElement, "AttributeKey");
			if (!SCUIUtils.isVoid(attributesMap)){
				Map<String,Element> attributeValuesMap = attributesMap.get(sAttributeKey);
				if (!SCUIUtils.isVoid(attributeValuesMap)){
					// The lookup goes by attribute key and then by the value's text. For example,
					// key "K1" with Value "Red" finds the ATTR_VAL_IMAGE asset recorded for "Red"
					// under "K1".
					Element assetElement = attributeValuesMap.get(sValue);
					if (!SCUIUtils.isVoid(assetElement)){
						String image = getImageFromAsset(assetElement);
						// This can be set to an empty string when the asset lacks ContentLocation
						// or ContentID.
						SCXmlUtil.setAttribute(itemAttribute, "AttributeValueImage", image);
						String imageLabel = SCXmlUtil.getAttribute(assetElement, "Label");
						if (!SCUIUtils.isVoid(imageLabel)){
							SCXmlUtil.setAttribute(itemAttribute, "AttributeValueImageLabel", imageLabel);
						}
					}
				}
			}
		}
	}

	private Map<String, Map<String,Element>> getDistinctAttributeValuesList(Element outputEl, SCUIContext uiContext) {
		try{
			Element inputElement = SCXmlUtil.createDocument("Attribute").getDocumentElement();
			Element complexQueryElement = SCXmlUtil.createChild(inputElement, "ComplexQuery");
			Element orElement = SCXmlUtil.createChild(complexQueryElement, "Or");
			// Only the first variation Item's DISTINCT_ATTRIBUTES group is used to choose the
			// attribute keys, so the other variations are assumed to share them.
			Element itemElement = SCXmlUtil.getChildElement(outputEl, "Item");
			Element itemAttributeGroupType = SCXmlUtil.getElementByAttribute(itemElement, "/ItemAttributeGroupTypeList/ItemAttributeGroupType", "ItemAttributeGroupType", "DISTINCT_ATTRIBUTES");
			NodeList itemAttributeList = itemAttributeGroupType.getElementsByTagName("ItemAttribute");
			for (int i = 0; i < itemAttributeList.getLength(); i++){
				Element itemAttribute = (Element)itemAttributeList.item(i);
				Element attributeElement = SCXmlUtil.getChildElement(itemAttribute, "Attribute");
				String attributeKey = SCXmlUtil.getAttribute(attributeElement, "AttributeKey");
				// Each key adds one Exp under the Or. Keys "K1" and "K2" therefore ask for
				// attributes whose AttributeKey is K1 or K2.
				Element expElement = SCXmlUtil.createChild(orElement, "Exp");
				SCXmlUtil.setAttribute(expElement, "Name", "AttributeKey");
				SCXmlUtil.setAttribute(expElement, "Value", attributeKey);
			}
			Element attributeListElement = (Element)SCUIMashupHelper.invokeMashup("distinctattributedetails_input", inputElement, uiContext);
			return getAttributesMap(attributeListElement);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The result maps attribute key to an inner map of allowed value to its image asset. An
	 * attribute key that appears twice shares one inner map, and a repeated value keeps the last
	 * asset seen.
	 */
	private Map<String, Map<String,Element>> getAttributesMap(Element attributeListElement){
		Map<String, Map<String,Element>> attributesMap = new HashMap<String, Map<String,Element>>();
		Iterator<Element> attributesElement = SCXmlUtil.getChildren(attributeListElement);
		while(attributesElement.hasNext()){
			Element attributeElement = attributesElement.next();
			String attributeKey = SCXmlUtil.getAttribute(attributeElement, "AttributeKey");
			Map<String,Element> allowedValuesMap = attributesMap.get(attributeKey);
			// This creates the inner map the first time a key is seen, so later values for the
			// same key add to it.
			if (SCUIUtils.isVoid(allowedValuesMap)){
				attributesMap.put(attributeKey, new HashMap<String,Element>());
				allowedValuesMap = attributesMap.get(attributeKey);
			}
			Element attrAllowedValueListElement = SCXmlUtil.getChildElement(attributeElement, "AttributeAllowedValueList");
			Iterator<Element> attrAllowedValues = SCXmlUtil.getChildren(attrAllowedValueListElement);
			while (attrAllowedValues.hasNext()){
				Element attrAllowedValueElement = attrAllowedValues.next();
				String value = SCXmlUtil.getAttribute(attrAllowedValueElement, "Value");
				if (!SCUIUtils.isVoid(value)){
					// Get the asset for Type = ATTR_VAL_IMAGE
					Element assetElement = SCXmlUtil.getElementByAttribute(attrAllowedValueElement, "/AssetList/Asset", "Type", "ATTR_VAL_IMAGE");
					if (!SCUIUtils.isVoid(assetElement)){
						allowedValuesMap.put(value, assetElement);
					}
				}
			}
		}
		return attributesMap;
	}
	
	/**
	 * The image reference is ContentLocation and ContentID joined by "/". For example, "/images"
	 * and "red.png" give "/images/red.png". If either part is empty, or the asset is void, the
	 * result is "".
	 */
	private String getImageFromAsset(Element assetElement){
		if (!SCUIUtils.isVoid(assetElement)){
			String contentLocation = SCXmlUtil.getAttribute(assetElement, "ContentLocation");
			String contentId = SCXmlUtil.getAttribute(assetElement, "ContentID");
			if (!SCUIUtils.isVoid(contentLocation) && !SCUIUtils.isVoid(contentId)){
				return contentLocation +"/" + contentId;
			}
		}
		return "";
	}
}
