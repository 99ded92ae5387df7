/*
 * Holds one mail thread: its ids, subject, timestamps, snippet, tags, unread state and an ordered
 * list of message summaries. addMessage appends a summary and moves the last-message time and
 * snippet to it. It also adds only those of the message's participants whose email is not yet
 * listed. The unread flag is derived from an unread tag at construction and carried in the parcel
 * afterwards. isImportant consults the Session contact set to decide whether the thread involves a
 * known contact.
 */
package com.pelmezo.android.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.pelmezo.android.library.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MailThread implements Parcelable {
    public static final String SENT_TAG = "sent";

    private final String mId;
    private final String mNamespaceId;
    private final String mSubject;
    private final long mFirstMessageTimestamp;
    /**
     * Seconds since the epoch, since the date methods multiply it by 1000 before formatting.
     */
    private long mLastMessageTimestamp;
    private String mSnippet;
    private final List<Participant> mParticipants;
    private final List<Tag> mTags;
    private boolean mUnRead;
    private final List<ShortMessage> mShortMessages;

    public MailThread(String id, String accountId, String subject, long lastMessageTimestamp,
            long firstMessageTimestamp, List<Participant> participants, String snippet, List<Tag> tags,
            List<ShortMessage> messages) {
        mParticipants = new ArrayList<Participant>();
        mId = id;
        mNamespaceId = accountId;
        mSubject = subject;
        mLastMessageTimestamp = lastMessageTimestamp;
        mFirstMessageTimestamp = firstMessageTimestamp;
        if(participants != null) {
            mParticipants.addAll(participants);
        }
        mSnippet = snippet;
        // Tags and messages are stored as passed, not copied. Tags must be non-null because
        // initUnRead walks them, and later changes through addMessage or setUnRead alter the
        // caller's lists.
        mTags = tags;
        mShortMessages = messages;
        initUnRead();
    }

    public MailThread(Parcel in) {
        mParticipants = new ArrayList<Participant>();
        mId = in.readString();
        mNamespaceId = in.readString();
        mSubject = in.readString();
        mLastMessageTimestamp = in.readLong();
        mFirstMessageTimestamp = in.readLong();
        in.readTypedList(mParticipants, Participant.CREATOR);
        mSnippet = in.readString();
        mTags = new ArrayList<Tag>();
        in.readTypedList(mTags, Tag.CREATOR);
        mShortMessages = new ArrayList<ShortMessage>();
        in.readTypedList(mShortMessages, ShortMessage.CREATOR);
        // Read from the parcel rather than recomputed from tags, so a value set through setUnRead
        // survives.
        mUnRead = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mNamespaceId);
        dest.writeString(mSubject);
        dest.writeLong(mLastMessageTimestamp);
        dest.writeLong(mFirstMessageTimestamp);
        dest.writeTypedList(mParticipants);
        dest.writeString(mSnippet);
        dest.writeTypedList(mTags);
        dest.writeTypedList(mShortMessages);
        dest.writeByte((byte) (mUnRead ? 1 : 0));
    }

    public static final Parcelable.Creator<MailThread> CREATOR = new Parcelable.Creator<MailThread>() {
        public MailThread createFromParcel(Parcel in) {
            return new MailThread(in);
        }

        public MailThread[] newArray(int size) {
            return new MailThread[size];
        }
    };

    public String getSubject() {
        return mSubject;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getId() {
        return mId;
    }

    public String getLastMessageId() {
        // Assumes at least one message; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return mShortMessages.get(mShortMessages.size() - 1).getId();
    }

    public ShortMessage getLastMessage() {
        return mShortMessages.get(mShortMessages.size() - 1);
    }

    public String getShortDateString() {
        // Multiplies by 1000 to turn seconds into the milliseconds DateFormat expects; the pattern
        // gives a short month name and a two-digit day.
        return DateFormat.format("MMM dd", mLastMessageTimestamp * 1000).toString();
    }

    public String getLongDateString() {
        return java.text.DateFormat.getDateTimeInstance().format(
                new Date(mLastMessageTimestamp * 1000));
    }

    public int getMessagesCount() {
        return mShortMessages.size();
    }

    public List<Participant> getParticipants() {
        return mParticipants;
    }

    public void addMessage(ShortMessage message) {
        // Takes the new message's date even if it is older than the current one.
        mLastMessageTimestamp = message.getDate();
        // Collects the existing emails first, so the new message only adds people not already
        // listed, in its own order.
        Set<String> emails = new HashSet<String>();
        for(Participant participant : mParticipants) {
            emails.add(participant.getEmail());
        }
        for(Participant participant : message.getParticipants()) {
            if(emails.add(participant.getEmail())) {
                mParticipants.add(participant);
            }
        }
        mSnippet = message.getSnippet();
        mShortMessages.add(message);
    }

    public boolean isImportant() {
        // A thread tagged sent counts as important at once. Otherwise it needs a participant other
        // than the user whose email is in the session contact set.
        if (!hasTag(SENT_TAG)) {
            for (Participant participant : mParticipants) {
                if (!participant.isMe() && Session.getInstance().getContactSet().contains(participant.getEmail())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean getUnRead() {
        return mUnRead;
    }

    public void setUnRead(boolean unRead) {
        mUnRead = unRead;
        // Removes the first tag named unread, whichever value is passed; the flag itself then
        // lives only in mUnRead.
        for(int i = 0; i < mTags.size(); i++) {
            if(mTags.get(i).getName().equals("unread")) {
                mTags.remove(i);
                break;
            }
        }
    }

    public List<ShortMessage> getMessages() {
        return mShortMessages;
    }

    public boolean isNewThan(MailThread other) {
        // A null other counts as older; otherwise only message counts are compared, so 3 messages
        // against 2 gives true and equal counts give false.
        return (other == null) || other.getMessagesCount() < getMessagesCount();
    }

    public boolean hasTag(String tag) {
        for(Tag t : mTags) {
            if(t.getName().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private void initUnRead() {
        mUnRead = false;
        for(Tag tag : mTags) {
            if(tag.getName().equals("unread")) {
                mUnRead = true;
            }
        }
    }
}
