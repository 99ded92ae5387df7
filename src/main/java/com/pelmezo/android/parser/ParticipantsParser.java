/*
 * Parses a JSON array of participant objects and keeps only those whose email passes
 * Util.isValidEmailAddress. The others are dropped without an error, so the result can be shorter
 * than the array or empty.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsParser implements Parser<List<Participant>> {

	@Override
	public List<Participant> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<Participant> participants = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String email = Util.getString(jsonObject, "email");
			// Name is read only for kept entries; an element that is not an object still throws
			// from getJSONObject.
			if (Util.isValidEmailAddress(email)) {
				String name = Util.getString(jsonObject, "name");
				participants.add(new Participant(name, email));
			}
		}
		return participants;
	}
}
