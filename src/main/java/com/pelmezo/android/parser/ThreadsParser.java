/*
 * Parses a JSON array of threads with ThreadParser and drops the null results for threads outside
 * inbox and sent, so the list can be shorter than the array.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.MailThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadsParser implements Parser<List<MailThread>> {

	@Override
	public List<MailThread> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<MailThread> threads = new ArrayList<MailThread>(n);
		for (int i = 0; i < n; i++) {
			final String threadString = jsonArray.getString(i);
			final MailThread thread = new ThreadParser().parse(threadString);
			if (thread != null) {
				threads.add(thread);
			}
		}
		return threads;
	}
}
