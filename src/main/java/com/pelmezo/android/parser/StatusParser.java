/*
 * Returns the status field of a JSON object; optInt gives 0 when it is absent or not numeric.
 */
package com.pelmezo.android.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser implements Parser<Integer> {

	@Override
	public Integer parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		return jsonObject.optInt("status");
	}
}
