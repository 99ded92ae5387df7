/*
 * Turns one JSON file record into a MailFile. content_type, filename, id and size are all
 * required, and getLong throws if size is absent or not numeric; the Uri given at construction,
 * possibly null, is attached.
 */
package com.pelmezo.android.parser;

import android.net.Uri;

import com.pelmezo.android.datastructure.MailFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MailFileParser implements Parser<MailFile> {
	private Uri mUri;

	public MailFileParser(Uri uri) {
		mUri = uri;
	}

	@Override
	public MailFile parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		final String contentType = jsonObject.getString("content_type");
		final String filename = jsonObject.getString("filename");
		final String id = jsonObject.getString("id");
		final long size = jsonObject.getLong("size");
		return new MailFile(contentType, filename, id, size, mUri);
	}
}
