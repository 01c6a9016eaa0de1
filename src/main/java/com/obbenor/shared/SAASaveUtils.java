/*
 * Keeps a per-login list of recently modified entities in the Definition attribute of a
 * UserUiState record. The list is a '|'-separated string of entries in the form
 * Entity:key:OrgCode:EntityName:@modDate, and getDefinitionString builds each entry.
 * updateRecentlyModified reads the list through the saa-getRecentlyModified mashup and then either
 * replaces the matching entry, appends the new one, or overwrites the oldest entry once the list
 * reaches the AppID's capacity. It writes the result back through saa-manageRecentlyModified.
 * deleteFromUserUiStateList removes an entry by key. Both methods address the record by AppID plus
 * entity type plus "RecentlyModified", so each application and entity type has its own list.
 */
package com.obbenor.shared;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIUtils;
import com.yantra.yfc.dom.YFCDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and a constant table; there is no per-instance state.
 */
public class SAASaveUtils {
	
	/**
	 * Maps an application id to its list capacity. The counts are stored as strings and parsed on
	 * each lookup.
	 */
	private static final String[][] recordsToSave = {	//{"key of the appID", "Number of records to save"} 
															{"SBC", "5"},{"SFSSYS00001","10"}
														
													};
	/**
	 * Scans the table case-insensitively: "sbc" gives 5, and an unknown id such as "XYZ" falls
	 * through to the default of 10.
	 */
	private static int getRecordsToSave(String AppID) {
		//use AppID to get the records to save from the constant recordsToSave
		for(int i=0;i<recordsToSave.length;i++){	
			if(recordsToSave[i][0].equalsIgnoreCase(AppID))
				return Integer.parseInt(recordsToSave[i][1]);
		}
		//if nothing is found, send default value=10
		return 10;
	}
	/**
	 * Method creates the entity definition for a recently modified entity.
	 * Format is <Entity>:<key>:<OrgCode>:<EntityName>:@<modDate>
	 * @param entity
	 * @param EntityKey
	 * @param OrgCode
	 * @param EntityName
	 * @param modDate- yyyyMMddHHmmss; the current time is used when empty
	 * @return the entity definition
	 */
	public static String getDefinitionString(String entity, String EntityKey, String OrgCode, String EntityName,String modDate)
	{		
		// When no modification date is given, a yyyyMMddHHmmss stamp is built from the current
		// local time.
		if(SCUIUtils.isVoid(modDate))
		{
			Calendar cal = Calendar.getInstance();
			int year = cal.get( cal.YEAR );
			int month = cal.get( cal.MONTH );
			// Calendar.MONTH counts from zero, so the first month reads 0 and becomes 1, printed
			// as "01".
			month = month+1;	//by default month will start with zero
			int day = cal.get( cal.DAY_OF_MONTH );
			int hour = cal.get(cal.HOUR_OF_DAY);
			int minute = cal.get(cal.MINUTE);
			int second = cal.get(cal.SECOND);
			// Every field except the year is padded to two digits; month 3, day 7 and time 2:05:09
			// give "0307020509" after the year. This fixed width makes string comparison match
			// time order, which the oldest-entry search in updateRecentlyModified relies on.
			modDate = new StringBuffer(formatCalendarValue(year)).append(formatCalendarValue(month)).append(formatCalendarValue(day)).append(formatCalendarValue(hour)).append(formatCalendarValue(minute)).append(formatCalendarValue(second)).toString();
		}		
		// Entity "Agent", key "K1", org "ORG", name "N1" produce "Agent:K1:ORG:N1:@" followed by
		// the date.
		return new StringBuffer(entity).append(":").append(EntityKey).append(":").append(OrgCode).append(":").append(EntityName).append(":@").append(modDate).toString();
	}
	private static String formatCalendarValue(int value)
	{
		// Pads one-digit values: 7 gives "07", while 12 stays "12".
		return value < 10 ? "0" + Integer.toString(value): Integer.toString(value);
	}
	
	/**
	 * Method used to fetch the existing list of UserUiState and add or update the UserUiState for a given
	 * entity(agent, partner..) using the combination of UniqueID and EntityType.
	 * UserUiState value format is <Entity>:<UniqueID>:<OrgCode>:<EntityName>:@<modDate>
	 * The number of entities kept depends on the AppID; when full, the oldest entry is replaced.
	 * @param uiContext
	 * @param newDef
	 * @param AppID
	 */
	public static void updateRecentlyModified(SCUIContext uiContext, String newDef, String AppID)
	{
		// newDef is expected in the getDefinitionString format. The ":@" marker separates the
		// identifying fields from the date, and the first field gives the entity type.
		String dataDateArray[] = newDef.split(":@");
		String newData = dataDateArray[0];
		String[] splitData = newData.split( ":" );
		String newModDate = dataDateArray[1];
		
		int saveCount=getRecordsToSave(AppID);
		// AppID "SBC" with entity type "Agent" gives the component name
		// "SBCAgentRecentlyModified".
		String componentName = new StringBuffer(AppID).append(splitData[0]).append("RecentlyModified").toString();
		String loginId = uiContext.getSecurityContext().getLoginId();	
		Element uiStateDataForRecent = YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		uiStateDataForRecent.setAttribute("Loginid", loginId);
		uiStateDataForRecent.setAttribute("ComponentName", componentName);
		Element eUserUiStateList = (Element)SCUIMashupHelper.invokeMashup("saa-getRecentlyModified", uiStateDataForRecent, uiContext);
		NodeList nUserUIState = eUserUiStateList.getElementsByTagName("UserUiState");
		String newDefinition = "";	
		Element UpdatedUiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		UpdatedUiStateDataForRecent.setAttribute("Loginid", loginId);
		UpdatedUiStateDataForRecent.setAttribute("ComponentName", componentName);
		// Only the first returned UserUiState is used. If none exists, the new entry alone becomes
		// the definition.
		if(nUserUIState.getLength()!=0){ 			
			Element userUIState = (Element)nUserUIState.item(0);
			String uIComponentDefinition = userUIState.getAttribute("Definition");	
			// The existing record's key is passed along with the updated state.
			String key = userUIState.getAttribute("PltUserUiStateKey");
			UpdatedUiStateDataForRecent.setAttribute("PltUserUiStateKey", key);			
					
			// The pipe is escaped because split takes a regular expression.
			String[] individualEntity = uIComponentDefinition.split("\\|");
			// Below capacity, a matching entry is replaced in place; otherwise the new entry is
			// appended at the end.
			if(individualEntity.length < saveCount){
				boolean isSameEntity = false;
				for(int i=0;i<individualEntity.length;i++){					
					String individualEntrySplit[] = individualEntity[i].split(":@");
					String indString = individualEntrySplit[0];
					String[] indSplitData= indString.split( ":" );
					// Entries match on entity type and key, ignoring case. Organization, name and
					// date take no part in the match.
					if(indSplitData[0].equalsIgnoreCase(splitData[0]) && indSplitData[1].equalsIgnoreCase(splitData[1]))
					{
						isSameEntity = true;
						individualEntity[i] = newDef;
						break;
					}
				}
				if(!isSameEntity) {
					String newModRecDef[] = new String[individualEntity.length+1];					
					System.arraycopy(individualEntity, 0, newModRecDef, 0, individualEntity.length);
					newModRecDef[newModRecDef.length - 1] = newDef;
					individualEntity = newModRecDef;
				}
			}
			else{
				boolean isSameEntity = false;
				int oldestIndex = -1;
				String oldestDate="";
				for(int i=0;i<individualEntity.length;i++){					
					String individualEntrySplit[] = individualEntity[i].split(":@");
					String indString = individualEntrySplit[0];
					String indDate = individualEntrySplit[1];
					String[] indSplitData= indString.split( ":" );
					if(indSplitData[0].equalsIgnoreCase(splitData[0]) && indSplitData[1].equalsIgnoreCase(splitData[1]))
					{
						isSameEntity = true;
						individualEntity[i] = newDef;
						break;
					}
					else
					{
						// The first non-matching entry seeds the oldest. A later entry replaces it
						// only when its date is strictly smaller, so on ties the earlier position
						// wins.
						if(oldestIndex == -1 || (indDate.compareTo(oldestDate) < 0))
						{
							oldestDate = indDate;
							oldestIndex = i;
						}
					}
				}
				if(!isSameEntity)
				{
					individualEntity[oldestIndex]=newDef;
				}
			}
			// Rejoins the entries with '|' and adds no trailing separator.
			for(int index=0;index<individualEntity.length;index++){
				newDefinition = newDefinition + individualEntity[index];
				if(index+1!=individualEntity.length)
					newDefinition = newDefinition + "|";
			}
		}
		else{//Add the Entity
			newDefinition = newDef;
		}
		UpdatedUiStateDataForRecent.setAttribute("Definition", newDefinition);
		UpdatedUiStateDataForRecent.setAttribute("ApplicationName",AppID);
		SCUIMashupHelper.invokeMashup("saa-manageRecentlyModified", UpdatedUiStateDataForRecent, uiContext);
	}
	/**
	 * This method looks for the entity with the same entity key in the UserUiState and removes it from the UserUiState
	 * @param uiContext
	 * @param entitykey
	 * @param entityType
	 * @param AppID
	 */
	public static void deleteFromUserUiStateList(SCUIContext uiContext, String entitykey, String entityType, String AppID)
	{
		// Uses the same component naming as updateRecentlyModified, so an entry added there for
		// this entity type is found here.
		String componentName = new StringBuffer(AppID).append(entityType).append("RecentlyModified").toString();
		String loginId = uiContext.getSecurityContext().getLoginId();	
		Element uiStateDataForRecent = YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
		uiStateDataForRecent.setAttribute("Loginid", loginId);
		uiStateDataForRecent.setAttribute("ComponentName", componentName);
		Element eUserUiStateList = (Element)SCUIMashupHelper.invokeMashup("saa-getRecentlyModified", uiStateDataForRecent, uiContext);
		NodeList nUserUIState = eUserUiStateList.getElementsByTagName("UserUiState");
		String newDefinition = "";	
		Element UpdatedUiStateDataForRecent =  YFCDocument.createDocument("UserUiState").getDocument().getDocumentElement();
			UpdatedUiStateDataForRecent.setAttribute("Loginid", loginId);
			UpdatedUiStateDataForRecent.setAttribute("ComponentName", componentName);
		// With no stored record, nothing is sent.
		if(nUserUIState.getLength()!=0){ 			
			Element userUIState = (Element)nUserUIState.item(0);
			String uIComponentDefinition = userUIState.getAttribute("Definition");
			String key = userUIState.getAttribute("PltUserUiStateKey");
			UpdatedUiStateDataForRecent.setAttribute("PltUserUiStateKey", key);			
			String[] individualEntity = uIComponentDefinition.split("\\|");
			for(int i=0;i<individualEntity.length;i++){					
				String individualEntrySplit[] = individualEntity[i].split(":@");
				String individualEntry = individualEntrySplit[0];
				// Entries match on their second field, the key, ignoring case; the entity type is
				// already fixed by the component name.
				String[] individualBreakup = individualEntry.split("\\:");
				String existingkey = individualBreakup[1];
				if(existingkey.equalsIgnoreCase(entitykey))
				{
					List<String> list = new ArrayList<String>(Arrays.asList(individualEntity));
					// removeAll drops every entry identical to the matched string, not only the
					// one at this position.
					list.removeAll(Arrays.asList(individualEntity[i]));
					individualEntity = list.toArray(new String[0]);
					for(int index=0;index<individualEntity.length;index++){
						newDefinition = newDefinition + individualEntity[index];
						if(index+1!=individualEntity.length)
							newDefinition = newDefinition + "|";
					}
					// When no entries remain, the record is sent with Action "Delete" and the
					// placeholder definition "unwanted" in place of an empty list.
					if(newDefinition.equalsIgnoreCase("")){
						UpdatedUiStateDataForRecent.setAttribute("Action", "Delete");
						UpdatedUiStateDataForRecent.setAttribute("Definition", "unwanted");
					}
					else{
						UpdatedUiStateDataForRecent.setAttribute("Definition", newDefinition);
					}				
					UpdatedUiStateDataForRecent.setAttribute("ApplicationName", AppID);
					SCUIMashupHelper.invokeMashup("saa-manageRecentlyModified", UpdatedUiStateDataForRecent, uiContext);
					// Only the first key match is handled. If no entry matches, the management
					// mashup is never called.
					break;
				}				
			}
		}
	}
}
