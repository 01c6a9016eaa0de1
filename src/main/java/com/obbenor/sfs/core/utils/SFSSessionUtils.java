/*
 * Thin helpers that store an object in, and read one from, a servlet HttpSession attribute under a
 * key the caller gives.
 */
package com.obbenor.sfs.core.utils;

import javax.servlet.http.HttpSession;

public class SFSSessionUtils {
	public static void setObjInSession(HttpSession session,String key,Object obj)
	{
		session.setAttribute(key, obj);
		
	}
	public static Object getObjFromSession(HttpSession session,String key)
	{
		
		
		return session.getAttribute(key);
		
	}
}
