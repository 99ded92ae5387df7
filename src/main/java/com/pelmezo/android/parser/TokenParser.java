/*
 * Returns the token field of a JSON object; optString gives an empty string when it is absent.
 */
package com.pelmezo.android.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser implements Parser<String> {

	@Override
	public String parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		return jsonObject.optString("token");
	}
}
