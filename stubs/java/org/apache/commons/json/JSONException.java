// Stand-in for the JSON error of the platform's JSON library (org.apache.commons.json.JSONException).
package org.apache.commons.json;

public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
