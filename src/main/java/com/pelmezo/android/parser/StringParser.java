/*
 * Passes the response text through unchanged for callers that need the raw body.
 */
package com.pelmezo.android.parser;

import org.json.JSONException;

public class StringParser implements Parser<String> {

	@Override
	public String parse(String response) throws JSONException {
		return response;
	}
}
