/*
 * String keys shared by the SFS code: session attribute names for post-login data, IDs of the
 * mashups that fetch that data, a login request parameter and other lookup keys.
 */
package com.obbenor.sfs.core;

public class SFSConstants {

	public static final String SESSION_CURRENT_ORGANIZATION= "CurrentOrganization";
	
	/**
	 * SFSPostAuthProvider invokes this mashup and stores its output in the session under
	 * SESSION_USER_ACCESS_ORG_LIST.
	 */
	public static final String POST_LOGIN_ORG_LIST_MASHID= "sfsPostLogin_getOrganizationList";
	public static final String SESSION_USER_ACCESS_ORG_LIST = "SFSUserAccessOrgList";
	public static final String SESSION_DOC_TYPE_DETER = "SFSDocumentTypes";
	public static final String SESSION_SELECTED_ORG = "SFSSelectedOrganization";
	
	public static final String SESSION_RULE_CACHE="SFSRuleCache";
	public static final String SESSION_RULE_CACHE_MASHUP="sfs_getCacheRulesList";
	public static final String SESSION_COMMONCODE_CACHE_MASHUP="sfs_getCacheCommonCodeList";
	public static final String ORGSWITCH_BYPASS_URI="orgswitch.bypass.uri";
	public static final String ORGSWITCH_AVAILABLE_URI="orgswitch.available.uri";
	
	// request parameter carrying the enterprise code entered at login
	public static final String LOGIN_ENTERPRISE_CODE = "EnterpriseCode";
}
