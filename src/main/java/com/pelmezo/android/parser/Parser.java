/*
 * Common contract: turn a response string into a typed value, throwing JSONException on malformed
 * input.
 */
package com.pelmezo.android.parser;

import org.json.JSONException;

public interface Parser<O> {
	O parse(String response) throws JSONException;
}
