/*
 * Holds one shared request-parameter character list string in a single lazily created instance;
 * callers get that instance from the static accessor, then read or set the list.
 */
package com.obbenor.sfs.helpers;

public class SFSUIValidationDataHelper {

	private String requestParamCharList;

	public String getRequestParamCharList() {
		return requestParamCharList;
	}

	public void setRequestParamCharList(String requestParamCharList) {
		this.requestParamCharList = requestParamCharList;
	}

	private static SFSUIValidationDataHelper ref;

	private SFSUIValidationDataHelper() {
	};

	public static SFSUIValidationDataHelper getSFSUIValidationDataHelper() {
		if (ref == null) {
			ref = new SFSUIValidationDataHelper();
		}
		return ref;
	}

}
