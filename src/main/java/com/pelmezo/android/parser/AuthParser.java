/*
 * Reads access_token from a JSON object into a RequestAuthResponse; a missing key throws
 * JSONException.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.RequestAuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthParser implements Parser<RequestAuthResponse> {

	@Override
	public RequestAuthResponse parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		final String accessToken = jsonObject.getString("access_token");
		return new RequestAuthResponse(accessToken);
	}
}
