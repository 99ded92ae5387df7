/*
 * Builds a full Message from one JSON object, passing the from, to, cc and bcc arrays to
 * ParticipantsParser and the files array to MailFilesParser. Each nested array is read as text
 * with getString and parsed again. Every key read here is required, so a missing one throws
 * JSONException before anything is stored. Parsing has a side effect: the finished message is
 * saved to MailTimeStore.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.library.MailTimeStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser implements Parser<Message> {

	@Override
	public Message parse(String response) throws JSONException {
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
		final long date = jsonObject.getLong("date");
		final String threadId = jsonObject.getString("thread_id");
		final String files = jsonObject.getString("files");
		// A null Uri is passed, so these attachments carry no local file Uri.
		final List<MailFile> attachments = new MailFilesParser(null).parse(files);
		final String snippet = jsonObject.getString("snippet");
		final String body = jsonObject.getString("body");
		final boolean unread = jsonObject.getBoolean("unread");
		final Message message = new Message(id, subject, from, to, cc, bcc, date, threadId,
				attachments, snippet, body, unread);
		// Saving happens inside parse, so every caller, including MessagesParser for each array
		// element, stores messages simply by parsing them.
		MailTimeStore.getInstance().saveMessage(message);
		return message;
	}
}
