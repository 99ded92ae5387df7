/*
 * Parses a JSON array of message summaries into ShortMessages in order, parsing the JSON text of
 * each element again with ShortMessageParser; one bad element fails the whole list.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.ShortMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShortMessageListParser implements Parser<List<ShortMessage>> {

	@Override
	public List<ShortMessage> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<ShortMessage> messages = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			final String messageString = jsonArray.getString(i);
			final ShortMessage message = new ShortMessageParser().parse(messageString);
			messages.add(message);
		}
		return messages;
	}
}
