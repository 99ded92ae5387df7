/*
 * Parses a JSON array of messages in order through MessageParser, so each message is also saved to
 * MailTimeStore as it is parsed; if one element throws, the messages before it have already been
 * saved.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesParser implements Parser<List<Message>> {

	@Override
	public List<Message> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<Message> messages = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			final String messageString = jsonArray.getString(i);
			final Message message = new MessageParser().parse(messageString);
			messages.add(message);
		}
		return messages;
	}
}
