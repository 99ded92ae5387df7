/*
 * Holds a lightweight, parcelable summary of one mail thread: its ids, subject, first and last
 * timestamps, participants, tags, flags and message ids. The main constructor and the Parcel
 * constructor fill it, and writeToParcel serializes it in the same field order the Parcel
 * constructor reads back. Tag queries such as hasInboxTag and isArchived compare the thread's own
 * tags against the special tags of the current user taken from Session. Identity rests on the
 * thread id alone, which both equals and hashCode use.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Different from MailThread. Contains only basic data. And it is still in
 * pending when {@link #isInInitialSync} is true.
 */
public class ShortMailThread implements Parcelable {
    private final String mThreadId;
    private final String mSubject;
    /**
     * Treated as seconds: both date string getters multiply it by 1000 to get the milliseconds
     * that Date and Calendar expect.
     */
    private long mLastMessageTimestamp;
    private final List<Participant> mParticipants = new ArrayList<Participant>();
    private final List<Tag> mTags = new ArrayList<Tag>();
    private boolean mUnRead;
    private boolean mStarred;
    protected boolean mImportant;
    /**
     * Only setInInitialSync sets this, not the main constructor, so a newly built thread starts
     * with false; the value survives parceling.
     */
    private boolean mIsInInitialSync;

    private final String maccountId;
    private final int mVersion;
    private final List<String> mMessageIdList = new ArrayList<String>();

    private final long mFirstMessageTimestamp;
    private String mSnippet;

    public static final Parcelable.Creator<ShortMailThread> CREATOR = new Parcelable.Creator<ShortMailThread>() {
        public ShortMailThread createFromParcel(Parcel in) {
            return new ShortMailThread(in);
        }

        public ShortMailThread[] newArray(int size) {
            return new ShortMailThread[size];
        }
    };

    /**
     * Copies the tag, participant and message id entries into the thread's own lists, so later
     * changes to the caller's lists do not show here. Null tag or participant lists leave those
     * lists empty, but someMessageIdList must be non-null because addAll on null throws.
     */
    public ShortMailThread(String aThreadId, String anaccountId, String aSubject, long aLastMessageTimestamp,
            long aFirstMessageTimestamp, List<Participant> someParticipants, String aSnippet, List<Tag> someTags,
            boolean anUnRead, boolean aStarred, boolean anImportant, int aVersion, List<String> someMessageIdList) {
        this.mThreadId = aThreadId;
        this.maccountId = anaccountId;
        this.mSubject = aSubject;
        this.mLastMessageTimestamp = aLastMessageTimestamp;
        this.mFirstMessageTimestamp = aFirstMessageTimestamp;
        this.mSnippet = aSnippet;
        if (someTags != null) {
            mTags.addAll(someTags);
        }
        if (someParticipants != null) {
            mParticipants.addAll(someParticipants);
        }
        this.mUnRead = anUnRead;
        this.mStarred = aStarred;
        this.mImportant = anImportant;
        this.mVersion = aVersion;
        this.mMessageIdList.addAll(someMessageIdList);
    }

    /**
     * Linear scan with Tag.equals; an empty tag list gives false.
     */
    private boolean hasTag(Tag aTag) {
        for(Tag tag : mTags) {
            if (tag.equals(aTag)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object anO) {
        if (this == anO) {
            return true;
        }
        if (anO == null || getClass() != anO.getClass()) {
            return false;
        }

        ShortMailThread thread = (ShortMailThread) anO;

        // Two threads are equal whenever their thread ids match, whatever their other fields hold;
        // TextUtils.equals also treats two null ids as equal.
        if (!TextUtils.equals(this.mThreadId, thread.mThreadId)) {
            return false;
        }

        return true;
    }

    public long getFirstMessageTimestamp() {
        return mFirstMessageTimestamp;
    }

    public long getLastMessageTimestamp() {
        return mLastMessageTimestamp;
    }

    public String getLongDateString() {
        // Example: a stored value of 1500000000 becomes 1500000000000 ms before formatting.
        return Util.getDateStringWithYearForMessageBundle(new Date(mLastMessageTimestamp * 1000));
    }

    /**
     * Returns the live internal list, so a caller's changes alter this thread and what
     * writeToParcel writes.
     */
    public List<String> getMessageIdList() {
        return mMessageIdList;
    }

    public List<Participant> getParticipants() {
        return mParticipants;
    }

    public String getShortDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastMessageTimestamp * 1000);
        return Util.getDateString(calendar.getTime());
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getSubject() {
        return mSubject;
    }

    public List<Tag> getTags() {
        return mTags;
    }

    /**
     * Builds a new list holding every tag not equal to excludeTag; if no tag equals it, the result
     * holds all tags, and the thread's own list is never changed.
     */
    public List<Tag> getTagsExclude(Tag excludeTag) {
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        for(Tag tag : mTags) {
            if (!tag.equals(excludeTag)) {
                tagList.add(tag);
            }
        }

        return tagList;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getaccountId() {
        return maccountId;
    }

    public boolean hasAllTag() {
        // A user without an all-mail tag makes every thread count as not in all mail.
        Tag allMailTag = Session.getInstance().getCurrentUser().getAllMailTag();
        if (allMailTag == null) {
            return false;
        } else {
            return hasTag(allMailTag);
        }
    }

    public boolean hasInboxTag() {
        Tag inboxTag = Session.getInstance().getCurrentUser().getInboxTag();
        if (inboxTag == null) {
            // If inbox don't exists, by default it contians inbox.
            return true;
        } else {
            return hasTag(inboxTag);
        }
    }

    public boolean hasSentTag() {
        // Unlike the other tag checks, this one returns false when there is no current user. A
        // user without a sent tag makes every thread count as sent.
        MailTimeUser currentUser = Session.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }

        Tag sentTag = currentUser.getSentTag();
        if (sentTag == null) {
            return true;
        } else {
            return hasTag(sentTag);
        }
    }

    public boolean hasTrashTag() {
        Tag trashTag = Session.getInstance().getCurrentUser().getTrashTag();
        if (trashTag == null) {
            return false;
        } else {
            return hasTag(trashTag);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same thread id that equals compares, so threads that are equal share a hash
        // code.
        return mThreadId.hashCode();
    }

    public boolean isArchived() {
        // Archived means in all mail but neither in the inbox nor in the trash. Example: with tags
        // {all mail} and both inbox and trash tags defined, the result is true. If the user has no
        // inbox tag, hasInboxTag returns true, so no thread is ever archived.
        return !hasInboxTag() && !hasTrashTag() && hasAllTag();
    }

    public boolean isInInitialSync() {
        return mIsInInitialSync;
    }

    public boolean isStarred() {
        return mStarred;
    }

    public boolean isUnRead() {
        return mUnRead;
    }

    public void setInInitialSync(boolean isInInitialSync) {
        this.mIsInInitialSync = isInInitialSync;
    }

    public void setLastMessageTimestamp(long lastMessageTimestamp) {
        this.mLastMessageTimestamp = lastMessageTimestamp;
    }

    public void setSnippet(String snippet) {
        this.mSnippet = snippet;
    }

    public void setStarred(boolean starred) {
        this.mStarred = starred;
    }

    public void setUnRead(boolean unRead) {
        this.mUnRead = unRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; each boolean goes out as one
        // byte, 1 or 0.
        dest.writeString(mThreadId);
        dest.writeString(maccountId);
        dest.writeString(mSubject);
        dest.writeLong(mLastMessageTimestamp);
        dest.writeLong(mFirstMessageTimestamp);
        dest.writeTypedList(mParticipants);
        dest.writeString(mSnippet);
        dest.writeTypedList(mTags);
        dest.writeByte((byte)(mUnRead ? 1 : 0));
        dest.writeByte((byte)(mStarred ? 1 : 0));
        dest.writeByte((byte)(mImportant ? 1 : 0));
        dest.writeInt(mVersion);
        dest.writeStringList(mMessageIdList);
        dest.writeByte((byte)(mIsInInitialSync ? 1 : 0));
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; the typed lists are filled into
     * the final lists, which start empty.
     */
    public ShortMailThread(Parcel in) {
        mThreadId = in.readString();
        maccountId = in.readString();
        mSubject = in.readString();
        mLastMessageTimestamp = in.readLong();
        mFirstMessageTimestamp = in.readLong();
        in.readTypedList(mParticipants, Participant.CREATOR);
        mSnippet = in.readString();
        in.readTypedList(mTags, Tag.CREATOR);
        mUnRead = in.readByte() != 0;
        mStarred = in.readByte() != 0;
        mImportant = in.readByte() != 0;
        mVersion = in.readInt();
        in.readStringList(mMessageIdList);
        mIsInInitialSync = in.readByte() != 0;
    }
}
