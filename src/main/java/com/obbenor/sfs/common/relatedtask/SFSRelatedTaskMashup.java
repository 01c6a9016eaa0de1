/*
 * Builds the related-task menu for one request, reading Entity, ScreenID and entityKey from the
 * request and returning a RelatedTaskOutput document. Entity and screen task XML are each loaded
 * from the metadata folder and overlaid with their "/extn" copy, keyed by ID and Action.
 * IncludeCategory entries are then expanded from their files. If a screen file exists, its
 * categories and tasks are folded into the entity tree and flagged IsForScreen. Dynamic tasks are
 * expanded from mashup output, and categories and tasks marked Remove or lacking permission are
 * pruned. For the quote entity a context mashup keyed by entityKey is also run.
 */
package com.obbenor.sfs.common.relatedtask;

import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.ui.common.helper.SCUIMetaDataHelper;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIMashup;
import com.obbenor.ui.web.framework.helpers.SCUIAuthorizationHelper;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.mashup.SCUIMashupMetaData;
import com.obbenor.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SFSRelatedTaskMashup implements ISCUIMashup {
	/**
	 * Compared with the Entity parameter; only this value triggers the context mashup call and the
	 * quote post-processing step.
	 */
	private static String QUOTE_ENTITY = "quote";
	private static String QUOTE_ENTITY_MASHUP = "relatedTaskquoteEntityMashup";

	/**
	 * Base metadata folder; getRelatedTaskMetaData reads the extension overlay from the same
	 * folder prefixed with "/extn".
	 */
	private String path = "/sfs/metadata/relatedtasks/";

	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element entityTaskElement = null;
		Element screenTaskElem = null;
		// All three inputs come from request parameters, not from the input argument.
		String entityName = uiContext.getWebContext().getRequest().getParameter("Entity");
		String screenName = uiContext.getWebContext().getRequest().getParameter("ScreenID");
		String entityKey = uiContext.getWebContext().getRequest().getParameter("entityKey");

		// Without an Entity parameter nothing is loaded and the mashup returns null instead of an
		// empty output document.
		if (!SCUIUtils.isVoid(entityName))
			entityTaskElement = getRelatedTaskMetaData(uiContext, entityName);
		else
			return null;

		// Includes are expanded before the screen merge so that included categories take part in
		// CategoryID matching.
		includeCategoriesFromFile(entityTaskElement, uiContext, path);

		// A screen file is optional; when it is missing, the entity tree is used as is.
		if (!SCUIUtils.isVoid(screenName)) {
			screenTaskElem = getRelatedTaskMetaData(uiContext, screenName);
			if (!SCUIUtils.isVoid(screenTaskElem)) {
				includeCategoriesFromFile(screenTaskElem, uiContext, path);
				mergeTaskXmls(entityTaskElement, screenTaskElem, uiContext);
			}
		}
		
		Element elemCategories = SCXmlUtil.getChildElement(entityTaskElement, "Categories");
		ArrayList<Element> newCategoryList = SCXmlUtil.getChildren(elemCategories, "Category");
		List<Element> categoriesToRemove = new ArrayList<Element>();
		Iterator<Element> iterator = newCategoryList.iterator();
		while (iterator.hasNext()) {
			Element categoryElement = iterator.next();
			String remove = categoryElement.getAttribute("Remove");
			// Categories marked Remove are only collected here and detached after the loop, so the
			// element list is not changed while it is being walked.
			if (SCUIUtils.isTrue(remove))
				categoriesToRemove.add(categoryElement);         
			else {
				// Dynamic tasks are expanded first so that the generated tasks also go through the
				// permission and Remove check.
				updateCategoryWithDynamicTasks(uiContext, categoryElement);
				checkRemoval(uiContext, categoryElement);
			}
        }
		
        Iterator<Element> itrTask = categoriesToRemove.iterator();
        while(itrTask.hasNext()){
        	Element elemCategory =  itrTask.next();
	       	elemCategories.removeChild(elemCategory); 
	    }

		// Null unless entityKey is set and the entity is the quote entity.
		Element output = getContextAPIOutput(entityName, entityKey, entityTaskElement, uiContext);
		
		
		// The context output, when present, is placed under ContextApiOutput ahead of the merged
		// task tree.
		Element relatedTaskOutput = SCXmlUtil.createDocument("RelatedTaskOutput").getDocumentElement();
		if (!SCUIUtils.isVoid(output)) {
			Element contextOutput = SCXmlUtil.createChild(relatedTaskOutput, "ContextApiOutput");
			SCXmlUtil.importElement(contextOutput, output);
		}
		if(SCUIUtils.equals(entityName, QUOTE_ENTITY)) {
			processRelatedTaskForQuote(entityTaskElement, output, uiContext);
		}
		if (!SCUIUtils.isVoid(entityTaskElement)) {
			SCXmlUtil.importElement(relatedTaskOutput, entityTaskElement);
		}
		return relatedTaskOutput;
	}

	/**
	 * Loads "<name>.xml" from the base folder and merges the extension copy into it. When both
	 * have Categories, the merge works on categories. Otherwise it falls back to the Tasks child,
	 * if both have one. The returned element is the base tree, changed in place.
	 */
	private Element getRelatedTaskMetaData(SCUIContext uiContext, String entityName) {
		Element taskElem = SCUIMetaDataHelper.getXmlData(uiContext, path, entityName	+ ".xml");
		Element extnTaskElem = SCUIMetaDataHelper.getXmlData(uiContext, ("/extn" + path), entityName + ".xml");

		if (!SCUIUtils.isVoid(extnTaskElem)) {
			Element elemCategories = SCXmlUtil.getChildElement(taskElem, "Categories");
			Element extnElemCategories = SCXmlUtil.getChildElement(extnTaskElem, "Categories");
			if (SCUtil.isVoid(elemCategories) || SCUtil.isVoid(extnElemCategories)) {
				Element elemTasks = SCXmlUtil.getChildElement(taskElem, "Tasks");
				Element extnElemTasks = SCXmlUtil.getChildElement(extnTaskElem, "Tasks");
				if (!SCUtil.isVoid(elemTasks) && !SCUtil.isVoid(extnElemTasks))
					mergeElements(elemTasks, extnElemTasks);
			} else
				mergeElements(elemCategories, extnElemCategories);
		}

		return taskElem;
	}

	/**
	 * Applies each keyed child of extnElem to elem by its Action attribute. Children whose key
	 * attribute is void are ignored on both sides. DELETE and MODIFY of a key absent from elem do
	 * nothing.
	 */
	private void mergeElements(Element elem, Element extnElem) {
		Map origElems = getElements(elem);
		Map extnElems = getElements(extnElem);

		for (Iterator iterator = extnElems.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Element extnElement = (Element) extnElems.get(key);
			String action = extnElement.getAttribute("Action");
			// For a shared key, ADD replaces the base child, DELETE drops it and MODIFY edits it
			// in place. Any other Action leaves the base child untouched.
			if (origElems.containsKey(key)) {
				Element origElement = (Element) origElems.get(key);
				if (SCUIUtils.equals(action, "DELETE"))
					elem.removeChild(origElement);
				else if (SCUIUtils.equals(action, "ADD"))
					addElement(elem, origElement, extnElement);
				else if (SCUIUtils.equals(action, "MODIFY"))
					modifyElement(elem, origElement, extnElement);
			} else if (SCUIUtils.equals(action, "ADD"))
				addElement(elem, null, extnElement);
		}
	}

	/**
	 * LinkedHashMap keeps document order, so additions are applied in the extension's order. With
	 * duplicate keys the later child overwrites the earlier one.
	 */
	private Map getElements(Element elem) {
		Map map = new LinkedHashMap();
		List children = SCXmlUtil.getChildrenList(elem);
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			Element child = (Element) iterator.next();
			String key = getKeyAttributeValue(child);
			if (!SCUIUtils.isVoid(key))
				map.put(key, child);
		}

		return map;
	}

	/**
	 * A Category needs CategoryName, and a Task needs TaskName, PermissionID and ActionID. An
	 * IncludeCategory is always accepted. Any other node or an incomplete element is silently
	 * skipped, and then the base child is kept.
	 */
	private void addElement(Element elem, Element origElement, Element extnElement) {
		String node = extnElement.getNodeName();
		boolean isValidElement = false;
		if (SCUIUtils.equals(node, "Category")) {
			String categoryname = extnElement.getAttribute("CategoryName");
			if (!SCUIUtils.isVoid(categoryname))
				isValidElement = true;
		} else if (SCUIUtils.equals(node, "IncludeCategory"))
			isValidElement = true;
		else if (SCUIUtils.equals(node, "Task")) {
			String taskname = extnElement.getAttribute("TaskName");
			String permissionid = extnElement.getAttribute("PermissionID");
			String actionid = extnElement.getAttribute("ActionID");
			if (!SCUIUtils.isVoid(taskname) && !SCUIUtils.isVoid(permissionid) && !SCUIUtils.isVoid(actionid))
				isValidElement = true;
		}
		// A replacement is appended at the end of elem rather than in the removed child's
		// position.
		if (isValidElement) {
			if (!SCUIUtils.isVoid(origElement))
				elem.removeChild(origElement);
			extnElement.removeAttribute("Action");
			SCXmlUtil.importElement(elem, extnElement);
		}
	}

	/**
	 * Only two things change: for a Category, its Tasks are merged recursively with the same
	 * Action rules, and for a Task, only a non-void ActionID is copied.
	 */
	private void modifyElement(Element elem, Element origElement, Element extnElement) {
		extnElement.removeAttribute("Action");

		String node = origElement.getNodeName();
		if (SCUIUtils.equals(node, "Category")) {
			Element origTasks = SCXmlUtil.getChildElement(origElement, "Tasks");
			Element extnTasks = SCXmlUtil.getChildElement(extnElement, "Tasks");
			if (!SCUtil.isVoid(origTasks) && !SCUtil.isVoid(extnTasks))
				mergeElements(origTasks, extnTasks);
		} else if (SCUIUtils.equals(node, "Task")) {
			String actionid = extnElement.getAttribute("ActionID");
			if (!SCUIUtils.isVoid(actionid)) {
				origElement.setAttribute("ActionID", actionid);
			}
		}
	}

	/**
	 * Category is keyed by CategoryID, IncludeCategory by File and Task by TaskID. Other node
	 * names give null, which getElements skips.
	 */
	private String getKeyAttributeValue(Element element) {
		String key = null;
		String node = element.getNodeName();
		if (SCUtil.equals(node, "Category"))
			key = element.getAttribute("CategoryID");
		else if (SCUtil.equals(node, "IncludeCategory"))
			key = element.getAttribute("File");
		else if (SCUtil.equals(node, "Task"))
			key = element.getAttribute("TaskID");
		return key;
	}

	/**
	 * Only the quote entity calls a mashup, with an Order input whose OrderHeaderKey is the
	 * request's entityKey. Every other entity gets null.
	 */
	protected Element getContextAPIOutput(String entity, String entityKey, Element entityTaskElement, SCUIContext uiContext) {
		Element outputElem = null;
		if (SCUIUtils.isVoid(entityKey))
			return null;
		if(SCUIUtils.equals(entity, QUOTE_ENTITY)) {
			Element elem = SCXmlUtil.createDocument("Order").getDocumentElement();
			elem.setAttribute("OrderHeaderKey", entityKey);
			outputElem = (Element) SCUIMashupHelper.invokeMashup(QUOTE_ENTITY_MASHUP, elem, uiContext);
		}
		return outputElem;
	}
	
	/**
	 * Returns entityTaskElement as given in every branch, and execute does not use the returned
	 * value.
	 */
	protected Element processRelatedTaskForQuote(Element entityTaskElement, Element apiOutput, SCUIContext uiContext) {
		Element elem = entityTaskElement;
		if (SCUIUtils.isVoid(entityTaskElement))
			return elem;
		if (SCUIUtils.isVoid(apiOutput))
			return elem;
		return elem;
	}
	
	/**
	 * Each IncludeCategory whose file loads is replaced by the loaded root element, appended at
	 * the end of Categories. Entries whose file yields nothing stay in place. The list from
	 * getChildren is walked while the entries are removed from the DOM.
	 */
	private void includeCategoriesFromFile(Element relatedTaskElement, SCUIContext uiContext, String path) {
		Element elemCategories = SCXmlUtil.getChildElement(relatedTaskElement, "Categories");
		ArrayList<Element> includeCategoryList = SCXmlUtil.getChildren(elemCategories, "IncludeCategory");
		Iterator<Element> iterator = includeCategoryList.iterator();
		while(iterator.hasNext()) {
			Element elemIncludeCategory = iterator.next();
			String fName = elemIncludeCategory.getAttribute("File");
			Element elemCategory = SCUIMetaDataHelper.getXmlData(uiContext, path, fName);
			if (!SCUIUtils.isVoid(elemCategory)) {
				SCXmlUtil.importElement(elemCategories, elemCategory);
				elemCategories.removeChild(elemIncludeCategory);
			}
			
		}
	}

	
	/**
	 * Screen categories are matched to entity categories by CategoryID. Matches are merged in
	 * place, and the rest are flagged and appended to the entity Categories.
	 */
	private void mergeTaskXmls(Element entityTaskElement, Element screenTaskElem, SCUIContext uiContext){
		Element elemCategories = SCXmlUtil.getChildElement(screenTaskElem, "Categories");
	    ArrayList<Element> categoryList = SCXmlUtil.getChildren(elemCategories, "Category");
	    ArrayList<Element> newCategoryList = new ArrayList<Element>();
	    Iterator<Element> iterator = categoryList.iterator();
	    while(iterator.hasNext()){
	    	Element categoryElement =  iterator.next();
	    	String categoryId = categoryElement.getAttribute("CategoryID");
	    	Element entityCategoryElem = getCategoryElemFromEntity(categoryId, entityTaskElement);
	    	if(!SCUIUtils.isVoid(entityCategoryElem)){
	    		mergeCategoryElem(entityCategoryElem, categoryElement);
	    	}else{
	    		categoryElement.setAttribute("IsForScreen", "Y");
	    		newCategoryList.add(categoryElement);
	    	}    	
	    }
	    
	    Element elemEntityCategories = SCXmlUtil.getChildElement(entityTaskElement, "Categories");
	    Iterator<Element> newElemItr = newCategoryList.iterator();
	    while(newElemItr.hasNext()){
	    	Element elemCategory =  newElemItr.next();
	       	SCXmlUtil.importElement(elemEntityCategories, elemCategory);  	
	    }
	    // Entity categories with no counterpart in the screen file are flagged IsForScreen too, so
	    // categories coming from either file carry the flag.
	    ArrayList<Element> taskCategoryList =  SCXmlUtil.getChildren(elemEntityCategories, "Category");
	    Iterator<Element> iterator1 = taskCategoryList.iterator();
	    while(iterator1.hasNext()){
	    	Element categoryElement =  iterator1.next();
	    	String categoryId = categoryElement.getAttribute("CategoryID");
	    	Element taskCategoryElem = getCategoryElemFromEntity(categoryId, screenTaskElem);
	    	if(!SCUIUtils.isVoid(taskCategoryElem)){
	    		continue;
	    	}else{
	    		categoryElement.setAttribute("IsForScreen", "Y");
	    	}   	
	    }
	
	}
	
	/**
	 * Flags and overrides the entity category from the screen category, then does the same per
	 * Task by TaskID. Screen tasks with no entity match are appended to the entity Tasks. Non-Task
	 * children of the screen Tasks, such as DynamicTask, are not carried over.
	 */
	private void mergeCategoryElem(Element entityCategoryElem, Element screenCategoryElem){
		mergeWithScreenElem(entityCategoryElem, screenCategoryElem);
		Element elemTasks = SCXmlUtil.getChildElement(screenCategoryElem,"Tasks");
		Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
		ArrayList<Element> newTaskList =  new ArrayList<Element>();
		while(itrTask.hasNext()){
        	Element elemTask =  itrTask.next();
	    	if(SCUIUtils.equals(elemTask.getNodeName(), "Task")){
	    		String taskId = elemTask.getAttribute("TaskID");
	    		Element entityTaskElem = getTaskElemFromEntity(taskId, entityCategoryElem);
	    		if(!SCUIUtils.isVoid(entityTaskElem)){
		    		mergeWithScreenElem(entityTaskElem, elemTask);
		    	}else{
		    		elemTask.setAttribute("IsForScreen", "Y");
		    		newTaskList.add(elemTask);
		    	}
	    	}    	
	    }
	    
	    Element elemEntityTasks = SCXmlUtil.getChildElement(entityCategoryElem, "Tasks");
	    Iterator<Element> newElemItr = newTaskList.iterator();
	    while(newElemItr.hasNext()){
	    	Element elemTask =  newElemItr.next();
	       	SCXmlUtil.importElement(elemEntityTasks, elemTask);  	
	    }
	}
	
	/**
	 * Copies only non-void screen values. SeqNo becomes ScreenSeqNo, while Remove and Disable keep
	 * their names. A Remove copied here is acted on later by execute for categories and by
	 * checkRemoval for tasks.
	 */
	private void mergeWithScreenElem(Element entityElem, Element screenElem){
		entityElem.setAttribute("IsForScreen", "Y");
	    String screenSeqNo = screenElem.getAttribute("SeqNo");
	    if(!SCUIUtils.isVoid(screenSeqNo)) {
	    	entityElem.setAttribute("ScreenSeqNo", screenSeqNo);
	    }
	    String remove = screenElem.getAttribute("Remove");
	    if(!SCUIUtils.isVoid(remove)){
	   		entityElem.setAttribute("Remove", remove);
	    }
	    String disable = screenElem.getAttribute("Disable");
	    if(!SCUIUtils.isVoid(disable)){
	   		entityElem.setAttribute("Disable", disable);
	    }
	}
	
	/**
	 * Returns the first Task child whose TaskID equals taskId, skipping other node types, or null
	 * if there is none.
	 */
	private Element getTaskElemFromEntity(String taskId, Element entityCategoryElem){
		Element entityTaskElem = null;
		Element elemTasks = SCXmlUtil.getChildElement(entityCategoryElem, "Tasks");
		Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
	    while(itrTask.hasNext()){    	
	    	Element tempEntityTaskElem =  itrTask.next();
	    	if(!SCUIUtils.equals(tempEntityTaskElem.getNodeName(), "Task")){
	    		continue;
	    	}
	    	String entityTaskId = tempEntityTaskElem.getAttribute("TaskID");
	    	if(SCUIUtils.equals(entityTaskId, taskId)){
	    		entityTaskElem = tempEntityTaskElem; 
	    		break;
	    	}
	    }
		return entityTaskElem;
	}
	
	/**
	 * Returns the first Category under Categories with the given CategoryID, or null if none
	 * matches.
	 */
	private Element getCategoryElemFromEntity(String categoryId, Element entityTaskElement){
		Element categoryElement = null;
		Element elemCategories = SCXmlUtil.getChildElement(entityTaskElement, "Categories");
	    ArrayList<Element> categoryList = SCXmlUtil.getChildren(elemCategories, "Category");
	    Iterator<Element> iterator = categoryList.iterator();
	    while(iterator.hasNext()){
	    	Element tempCategoryElement =  iterator.next();
	    	String entityCategoryId = tempCategoryElement.getAttribute("CategoryID");
	    	if(SCUIUtils.equals(entityCategoryId, categoryId)){
	    		categoryElement = tempCategoryElement; 
	    		break;
	    	}    	
	    }
	    return categoryElement;
	}
	
	
	/**
	 * As in execute, matches are collected first and detached afterwards, so the child iterator is
	 * not disturbed. Only Task elements are checked, so other node types always stay.
	 */
	private void checkRemoval(SCUIContext uiContext, Element newCategoryElement){
		Element elemTasks = SCXmlUtil.getChildElement(newCategoryElement,"Tasks");
		List<Element> tasksToRemove =  new ArrayList<Element>();
	    Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
	    while(itrTask.hasNext()){
	    	Element elemTask =  itrTask.next();
	    	if(SCUIUtils.equals(elemTask.getNodeName(), "Task")){
	    		String permissionId =  elemTask.getAttribute("PermissionID");
	    		String remove = elemTask.getAttribute("Remove");
	    		// A task is dropped when the user lacks its permission or it is marked Remove.
	    		if (!SCUIAuthorizationHelper.hasPermission(uiContext, permissionId) || SCUIUtils.isTrue(remove)) {
	    			tasksToRemove.add(elemTask);
	    		} 
	    	}    	
	    }
	    itrTask = tasksToRemove.iterator();
	    while(itrTask.hasNext()){
	    	Element elemTask =  itrTask.next();
	       	elemTasks.removeChild(elemTask);  	
	    }
	}
	
	/**
	 * When the category's Tasks contains any DynamicTask, a new Tasks element is built. Each
	 * DynamicTask is expanded into one Task per element its mashup output yields, and every other
	 * child is copied. The old Tasks is then removed.
	 */
	private void updateCategoryWithDynamicTasks(SCUIContext uiContext, Element newCategoryElement) {
		Element elemTasks = SCXmlUtil.getChildElement(newCategoryElement, "Tasks");
		// getElementsByTagName searches all descendants, not just direct children.
		if(elemTasks.getElementsByTagName("DynamicTask").getLength() > 0) {
			Element newTasksElement = SCXmlUtil.createChild(newCategoryElement, "Tasks");
			Iterator<Element> itrTask = SCXmlUtil.getChildren(elemTasks);
			while(itrTask.hasNext()){
				Element elemTask =  itrTask.next();
				if(SCUIUtils.equals(elemTask.getNodeName(), "DynamicTask")) {
					String mashupId = elemTask.getAttribute("MashupID");
					if (!SCUIUtils.isVoid(mashupId)) {
						// The mashup is invoked with a null input, and a DynamicTask without
						// MashupID produces no tasks.
						Element apiOutput = (Element) SCUIMashupHelper.invokeMashup(mashupId, null, uiContext);
						String xpath = elemTask.getAttribute("XPath");
						String valueAttribute = elemTask.getAttribute("ValueAttribute");
						String nameAttribute = elemTask.getAttribute("NameAttribute");
						String taskNamePrefix = elemTask.getAttribute("TaskNamePrefix");
						String actionId = elemTask.getAttribute("ActionID");
						String permissionId = elemTask.getAttribute("PermissionID");
						String taskId = elemTask.getAttribute("TaskID");
						ArrayList<Element> requiredElementForTaskAsList = getElements(apiOutput, xpath);
						int len = requiredElementForTaskAsList.size();
						for (int i = 0; i < len; i++)
						{
							Element requiredElement = requiredElementForTaskAsList.get(i);
							String taskValueAttribute = requiredElement.getAttribute(valueAttribute);
							String taskNameAttribute = requiredElement.getAttribute(nameAttribute);
							Element newTaskElement = SCXmlUtil.createChild(newTasksElement, "Task");
							// Example: TaskNamePrefix "Open " and an output element with
							// Name="North" under NameAttribute="Name" gives TaskName "Open North".
							// All tasks generated from one DynamicTask share its TaskID.
							newTaskElement.setAttribute("TaskName", taskNamePrefix + taskNameAttribute);
							newTaskElement.setAttribute("ActionID", actionId);
							newTaskElement.setAttribute("PermissionID", permissionId);
							newTaskElement.setAttribute("TaskID", taskId);
							newTaskElement.setAttribute("ValueAttribute", taskValueAttribute);
						}
					}
				} else {
					// Non-dynamic children are deep-cloned into the new Tasks, keeping their
					// original order relative to the generated tasks.
					SCXmlUtil.importElement(newTasksElement, (Element) elemTask.cloneNode(true));
				}
			}
			// The new Tasks was appended as a later child, so after this removal the category has
			// exactly one Tasks again.
			newCategoryElement.removeChild(elemTasks);
		}
	}
	
	/**
	 * Resolves a simple slash path against element and returns the children named by its last
	 * segment. Example: "xml:/Output/Item" on an element named Output returns its Item children.
	 */
	private ArrayList<Element> getElements(Element element, String expression){
	    ArrayList<Element> list = new ArrayList<Element>();
	    if(SCUIUtils.isVoid(expression)) {
	        return list;
	    }
	    // drop a prefix such as "xml:" in front of the path
	    int stindex = 0;
	    // Keeps only the text after the first ':'; "xml:/Output/Item" becomes
	    // "/Output/Item". A void expression gives an empty list.
	    expression = ((stindex = expression.indexOf(':')) > -1)?expression
	            .substring(stindex + 1):expression;
	    // walk the path, skipping segments that name the current element;
	    // the last segment selects the children to return
	    String[] expr = expression.split("/");
	   
	    int len = expr.length;
	    for(int j = 0; j < len; j++) {
	        if(SCUIUtils.isVoid(expr[j])) {
	            continue;
	        }
	        // A missing intermediate child ends the walk and returns the empty list.
	        if(element == null) {
	            return list;
	        }
	        // A segment naming the current element is skipped without descending, so a path ending
	        // in the current element's own name, such as "/Output" on Output, returns the empty
	        // list.
	        if(SCUIUtils.equals(element.getNodeName(), expr[j])) {
	            continue;
	        }
	        // Only the final segment collects children; earlier segments descend one level to the
	        // first child of that name.
	        if(j < (len - 1)) {
	            element = SCXmlUtil.getChildElement(element, expr[j]);
	        }
	        else {
	            list = SCXmlUtil.getChildren(element, expr[j]);
	        }
	    }
	    return list;
	}
}
