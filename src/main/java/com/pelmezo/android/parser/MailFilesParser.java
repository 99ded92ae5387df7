/*
 * Parses a JSON array of file records into MailFiles in array order, giving each one the same Uri.
 * Each element is taken with getString, which renders an object as its JSON text, and is then
 * parsed again by MailFileParser; one bad element aborts the whole list with JSONException.
 */
package com.pelmezo.android.parser;

import android.net.Uri;

import com.pelmezo.android.datastructure.MailFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MailFilesParser implements Parser<List<MailFile>> {

	private Uri mUri;

	public MailFilesParser(Uri uri) {
		mUri = uri;
	}

	@Override
	public List<MailFile> parse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);
		final int n = jsonArray.length();
		final List<MailFile> MailFiles = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			final MailFileParser parser = new MailFileParser(mUri);
			final String MailFileString = jsonArray.getString(i);
			final MailFile mailFile = parser.parse(MailFileString);
			MailFiles.add(mailFile);
		}
		return MailFiles;
	}
}
