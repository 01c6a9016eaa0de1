// Stand-in for the JSON object type of the platform's JSON library (org.apache.commons.json.JSONObject); wraps org.json.
package org.apache.commons.json;

public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	/**
	 * The member object of that name; a missing or non-object member throws JSONException.
	 */
	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
