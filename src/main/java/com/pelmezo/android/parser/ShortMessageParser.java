/*
 * Builds a ShortMessage from one JSON message object, reading the same keys as MessageParser
 * except body. Participant arrays go to ParticipantsParser and the files array goes to
 * MailFilesParser. Unlike MessageParser it stores nothing, so parsing has no side effect. Every
 * key read with a get method is required, and a missing one throws JSONException.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.ShortMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortMessageParser implements Parser<ShortMessage> {

	@Override
	public ShortMessage parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);

		final String id = jsonObject.getString("id");
		final String subject = jsonObject.getString("subject");
		final String fromParticipants = jsonObject.getString("from");
		final List<Participant> from = new ParticipantsParser().parse(fromParticipants);
		final String toParticipants = jsonObject.getString("to");
		final List<Participant> to = new ParticipantsParser().parse(toParticipants);
		final String ccParticipants = jsonObject.getString("cc");
		final List<Participant> cc = new ParticipantsParser().parse(ccParticipants);
		final String bccParticipants = jsonObject.getString("bcc");
		final List<Participant> bcc = new ParticipantsParser().parse(bccParticipants);
		// getLong accepts a number or a numeric string and throws for anything else.
		final long date = jsonObject.getLong("date");
		final String threadId = jsonObject.getString("thread_id");
		final String files = jsonObject.getString("files");
		// A null Uri is passed, so these attachments carry no local file Uri.
		final List<MailFile> attachments = new MailFilesParser(null).parse(files);
		final String snippet = jsonObject.getString("snippet");
		final boolean unread = jsonObject.getBoolean("unread");
		final ShortMessage message = new ShortMessage(id, subject, from, to, cc, bcc, date, threadId,
				attachments, snippet, unread);
		return message;
	}
}
