/*
 * Extends a short mail-thread summary with the full list of messages, kept aligned by index with
 * the inherited list of message ids. Adding a message updates the last timestamp and merges the
 * message's participants by email. It may also replace the snippet, then appends both the message
 * and its id. The importance flag is worked out from starring, the sent tag, the last message's
 * first receiver and the session's contact set. Parceling adds the messages and the flag after the
 * superclass data.
 */
package com.pelmezo.android.fullcloud.datastructure;

import B3.i_2;

import L3.q_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.y_2;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandedMailThread extends ShortMailThread implements Parcelable {

    private List<Message> mMessages;

    /**
     * messages must not be null, because getMessageIdList iterates it to build the ids for the
     * superclass; entry i of each list refers to the same message.
     */
    public ExpandedMailThread(String threadId, String accountId, String subject, long lastMessageDate, long firstMessageDate, List<Participant> participants,
            String snippet, List<Tag> tags, List<Message> messages, boolean isUnRead, boolean isStarred, boolean isImportant, int version) {

        super(threadId, accountId, subject, lastMessageDate, firstMessageDate, participants, snippet, tags, isUnRead, isStarred, isImportant, version, getMessageIdList(messages));

        this.mMessages = messages;
    }

    public static List<String> getMessageIdList(List<Message> messageObjectList) {
        List<String> messageIdList = new ArrayList<>();
        for (Message messageObject : messageObjectList) {
            messageIdList.add(messageObject.getMessageId());
        }
        return messageIdList;
    }

    public void addMessage(Message messageObject) {
        setLastMessageTimestamp(messageObject.getDate());
        // Emails already on the thread are gathered first, so a participant from the new message
        // is added only if its email is new.
        Set<String> emails = new HashSet<>();
        for (Participant p : getParticipants()) {
            emails.add(p.getEmail());
        }
        for(Participant p : messageObject.getParticipants()) {
            if (emails.add(p.getEmail())) {
                getParticipants().add(p);
            }
        }
        // The snippet follows the new message when the thread has no messages yet, or when i_2.i
        // is false for the element y_2.g returns. This check runs before the add, so it looks at
        // the earlier messages.
        if (mMessages.isEmpty() || !i_2.i((Message) y_2.g(1, mMessages))) {
            setSnippet(messageObject);
        }

        // The message and its id are appended together to keep both lists aligned by index.
        mMessages.add(messageObject);
        getMessageIdList().add(messageObject.getMessageId());
    }

    public Message getLastMessage() {
        if (mMessages.size() > 0) {
            return (Message) y_2.g(1, mMessages);
        }
        return null;
    }


    public List<Message> getMessages() {
        return mMessages;
    }

    public int getMessagesCount() {
        return mMessages.size();
    }

    public ShortMailThread getShortVersionThread() {
        return new ShortMailThread(getThreadId(), getaccountId(), getSubject(), getLastMessageTimestamp(), getFirstMessageTimestamp(), getParticipants(), getSnippet(), getTags(), isUnRead(), isStarred(), isImportant(), getVersion(), getMessageIdList());
    }

    public void initImportant() {
        // Example: a starred thread is important at once. With the sent tag, a null first receiver
        // on the last message makes the thread unimportant, a non-newsletter receiver makes it
        // important, and a newsletter receiver leaves the flag unchanged. Otherwise the flag turns
        // true if any participant other than the user is in the session contact set, and is left
        // as it was if none is.
        if (isStarred()) {
            mImportant = true;
        } else if (hasSentTag()) {
            if (getLastMessage() != null) {
                Participant r = getLastMessage().getFirstReceiver();
                if (r == null) {
                    mImportant = false;
                } else if (!Util.isNewsletterEmail(r.getEmail())) {
                    mImportant = true;
                }
            } else {
                mImportant = false;
            }
        } else {
            for (Participant p : getParticipants()) {
                if (!p.isMe()) {
                    if (Session.getInstance().getContactSet().contains(p.getEmail())) {
                        mImportant = true;
                    }
                }
            }
        }
    }

    public boolean isImportant() {
        return mImportant;
    }

    public void setImportant(boolean important) {
        mImportant = important;
    }

    public void setMessages(List<Message> mMessages) {
        this.mMessages = mMessages;
    }

    public void setSnippet(Message messageObject){
        // Falls back in this order: the message's own snippet; i_2.d when q_2.e holds; i_2.e
        // formatted with the count of files to show when i_2.h holds; and i_2.a otherwise, or for
        // a null message.
        if (messageObject != null) {
            if (!TextUtils.isEmpty(messageObject.getSnippet())) {
                setSnippet(messageObject.getSnippet());
            } else if (q_2.e(messageObject)) {
                setSnippet(i_2.d);
            } else if (i_2.h(messageObject)) {
                setSnippet(String.format(i_2.e, messageObject.getFilesToShow().size()));
            } else {
                setSnippet(i_2.a);
            }
        } else {
            setSnippet(i_2.a);
        }
    }


    public void updateMessageAtPosition(int position, Message message) {
        // Replaces both the message and its id at the same index; a position outside the list
        // throws IndexOutOfBoundsException from List.set.
        mMessages.set(position, message);
        getMessageIdList().set(position, message.getMessageId());
    }

    public static final Creator<ExpandedMailThread> CREATOR = new Creator<ExpandedMailThread>() {
        @Override
        public ExpandedMailThread createFromParcel(Parcel source) {
            return new ExpandedMailThread(source);
        }

        @Override
        public ExpandedMailThread[] newArray(int size) {
            return new ExpandedMailThread[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first, then the messages, then the importance byte;
        // ExpandedMailThread(Parcel) reads them back in this order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mMessages);
        dest.writeByte(mImportant ? (byte) 1 : (byte) 0);
    }

    public ExpandedMailThread(Parcel in) {
        super(in);
        this.mMessages = new ArrayList<>();
        in.readTypedList(this.mMessages, Message.CREATOR);
        this.mImportant = in.readByte() != (byte) 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
