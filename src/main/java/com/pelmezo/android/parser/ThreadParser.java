/*
 * Parses one JSON thread object into a MailThread, but only when the thread is tagged inbox or
 * sent; any other thread yields null. Tags are parsed first, so a thread that is filtered out
 * never fails on its other keys. Participants go to ParticipantsParser and the nested messages
 * array goes to ShortMessageListParser, and any required key missing from a kept thread throws
 * JSONException.
 */
package com.pelmezo.android.parser;

import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.ShortMessage;
import com.pelmezo.android.datastructure.Tag;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadParser implements Parser<MailThread> {

	/**
	 * Reference tags compared through Tag.equals; each has its name and id set to the same string.
	 */
	private static final Tag INBOX_TAG = new Tag("inbox", "inbox");
	private static final Tag SENT_TAG = new Tag("sent", "sent");

	@Override
	public MailThread parse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		final String tags = jsonObject.getString("tags");
		final List<Tag> tagList = new TagsParser().parse(tags);

		if (hasInboxTag(tagList) || hasSentTag(tagList)) {
			final String id = jsonObject.getString("id");
			final String namespaceId = jsonObject.getString("namespace_id");
			final String subject = jsonObject.getString("subject");
			final long lastMessageTimestamp = jsonObject.getLong("last_message_timestamp");
			final long firstMessageTimestamp = jsonObject.getLong("first_message_timestamp");
			final String participantsStr = jsonObject.getString("participants");
			final List<Participant> participants = new ParticipantsParser().parse(participantsStr);
			final String snippet = jsonObject.getString("snippet");
			final String messageStr = jsonObject.getString("messages");
			final List<ShortMessage> shortMessages = new ShortMessageListParser().parse(messageStr);

			return new MailThread(id, namespaceId, subject, lastMessageTimestamp,
					firstMessageTimestamp, participants, snippet, tagList, shortMessages);
		}
		// Null marks a filtered thread, and ThreadsParser skips it.
		return null;
	}

	/**
	 * True as soon as any tag equals INBOX_TAG; an empty list gives false.
	 */
	private boolean hasInboxTag(final List<Tag> tags) {
		for (Tag tag : tags) {
			if (tag.equals(INBOX_TAG)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as hasInboxTag, against SENT_TAG.
	 */
	private boolean hasSentTag(final List<Tag> tags) {
		for (Tag tag : tags) {
			if (tag.equals(SENT_TAG)) {
				return true;
			}
		}
		return false;
	}
}
