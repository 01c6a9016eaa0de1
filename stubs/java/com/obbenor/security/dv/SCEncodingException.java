// Stand-in for the encoder's failure (com.obbenor.security.dv.SCEncodingException).
package com.obbenor.security.dv;

public class SCEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public SCEncodingException(Throwable cause) {
		super(cause);
	}
}
