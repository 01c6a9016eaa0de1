// Stand-in for the output encoder (com.obbenor.security.dv.SCEncoder).
package com.obbenor.security.dv;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SCEncoder {

	private static final SCEncoder INSTANCE = new SCEncoder();

	public static SCEncoder getEncoder() {
		return INSTANCE;
	}

	public String encodeForURL(String value) throws SCEncodingException {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SCEncodingException(e);
		}
	}
}
