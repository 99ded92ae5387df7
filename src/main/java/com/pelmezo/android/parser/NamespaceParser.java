/*
 * Reads only the first namespace object of a JSON array into a Namespace and ignores any further
 * elements.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.Namespace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NamespaceParser implements Parser<Namespace> {

	@Override
	public Namespace parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		// Stays null when the array is empty, so callers must handle a null result.
		Namespace namespace = null;
		if (jsonArray.length() >= 1) {
			JSONObject object = jsonArray.getJSONObject(0);
			final String accountId = object.getString("account_id");
			final String emailAddress = object.getString("email_address");
			final String id = object.getString("id");
			final String name = object.getString("name");
			final String namespaceId = object.getString("namespace_id");
			final String provider = object.getString("provider");
			namespace = new Namespace(accountId, emailAddress, id, name, namespaceId, provider);
		}
		return namespace;
	}
}
