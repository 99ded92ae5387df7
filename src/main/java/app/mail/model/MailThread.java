/*
 * Extends a conversation thread with the full list of its message details and derives the thread's
 * preview text from a message. The constructor pulls the message ids from the message list and
 * passes them to the superclass, so the parent's id list and mMessages start out matching.
 * Parcelling writes the parent state, then the messages, then the archived flag, and the Parcel
 * constructor reads them back in that order.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.account.callbacks.MessageUtils;

import app.mail.audio.VoiceMessageManager;

import java.util.ArrayList;
import java.util.List;

public class MailThread extends ConversationThread implements Parcelable {

	public List<MessageDetail> mMessages;

	/**
	 * Picks the snippet in this priority: the message's own snippet if it is not empty; else the
	 * voice-mail text for a voice message; else, for a message holding only attachments, the count
	 * format applied to the attachment count (3 attachments formats 3); else the no-content text.
	 * A null message also gets the no-content text.
	 */
	public void updateSnippet(MessageDetail message) {
		if (message != null) {
			if (!TextUtils.isEmpty(message.mSnippet)) {
				this.mSnippet = message.mSnippet;
			} else {
				if (VoiceMessageManager.isVoiceMessage(message)) {
					this.mSnippet = MessageUtils.voiceMailText;
				} else {
					if (MessageUtils.hasOnlyAttachments(message)) {
						this.mSnippet = String.format(MessageUtils.attachmentCountFormat, message.getAttachments().size());
					} else {
						this.mSnippet = MessageUtils.noContentText;
					}
				}
			}
		} else {
			this.mSnippet = MessageUtils.noContentText;
		}
	}

	public MailThread(String id, String thread,
			String subjectmSnippetThreadId, long dateSent, long dateMessageCreated,
			List<Contact> sender,
			String location, List<MailLabel> labels,
			List<MessageDetail> messages,
			boolean isUnread, boolean isStarred,
			boolean inInboxInSentBox, int bin_state) {
		super(id, thread, subjectmSnippetThreadId, dateSent, dateMessageCreated,
				sender,
				location, labels,
				isUnread, isStarred,
				inInboxInSentBox, bin_state, getMessageIds(messages));

		this.mMessages = messages;
	}

	/**
	 * The list must not be null, since the loop would throw; an empty list gives an empty id list.
	 * Ids keep the order of the messages.
	 */
	private static ArrayList<String> getMessageIds(List<MessageDetail> messageList) {
		ArrayList<String> ids = new ArrayList<>();
		for (MessageDetail m : messageList) {
			ids.add(m.mMessageId);
		}
		return ids;
	}

	/**
	 * Returns the element at the highest index, or null for an empty list; mMessages itself must
	 * not be null.
	 */
	public MessageDetail getLastMessage() {
		if (mMessages.size() > 0) {
			return mMessages.get(mMessages.size() - 1);
		}
		return null;
	}

	public int getMessageCount() {
		return mMessages.size();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeTypedList(mMessages);
		// The archived flag goes after the message list, and the Parcel constructor reads it last
		// to match.
		parcel.writeByte((byte) (mArchived ? 1 : 0));
	}

	public MailThread(Parcel parcel) {
		super(parcel);
		// A fresh list is needed because readTypedList fills an existing list.
		mMessages = new ArrayList<MessageDetail>();
		parcel.readTypedList(mMessages, MessageDetail.CREATOR);
		mArchived = parcel.readByte() != 0;
	}

	public static final Parcelable.Creator<MailThread> CREATOR = new Parcelable.Creator<MailThread>() {
		public MailThread createFromParcel(Parcel p) {
			return new MailThread(p);
		}
		public MailThread[] newArray(int size) {
			return new MailThread[size];
		}
	};
}
