/*
 * Parses a provider lookup reply into a SeleneProviderResponse, reading seven keys from one JSON
 * object.
 */
package com.pelmezo.android.fullcloud.network.selene;

import app.api.parsers.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SeleneProviderResponseParser implements JsonParser<SeleneProviderResponse> {

	@Override
	public SeleneProviderResponse parse(final String json) throws JSONException {
		final JSONObject jsonObj = new JSONObject(json);
		final String auth = jsonObj.getString("auth");
		String auth_url = null;
		// auth_url is the one optional key: has() guards it and leaves null when absent, whereas
		// any other missing key makes getString throw JSONException.
		if (jsonObj.has("auth_url")) {
			auth_url = jsonObj.getString("auth_url");
		}
		final String email = jsonObj.getString("email");
		final String provider = jsonObj.getString("provider");
		final String account_type = jsonObj.getString("account_type");
		final String client_id = jsonObj.getString("client_id");
		final String redirect_uri = jsonObj.getString("redirect_uri");
		return new SeleneProviderResponse(auth, auth_url, email, provider, account_type, client_id, redirect_uri);
	}

}
