/*
 * Models a mail thread: its identity, subject, timestamps in seconds, participants, labels, flags
 * and message ids, made Parcelable so it can pass between Android components. Folder membership is
 * answered by comparing the thread's labels by id against the current session user's inbox, sent
 * and trash labels. Equality uses only the thread id.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationThread implements Parcelable {

  public final String mThreadId;

  public final String maccountId;

  public final String mSubject;

  /**
   * Timestamps are in seconds; getLastMessageDateString multiplies by 1000 to get milliseconds.
   */
  public long mLastMessageTimestamp;

  public final long mFirstMessageTimestamp;

  public String mSnippet;

  public final List<Contact> mParticipants = new ArrayList<>();

  public final List<MailLabel> mTags = new ArrayList<>();

  public boolean mUnRead;

  public boolean mStarred;

  public boolean mArchived;

  /**
   * Neither constructor takes this as an argument. Only the Parcel constructor sets it, so a
   * thread built from fields starts with false.
   */
  public boolean mIsInInitialSync;

  public final int mVersion;

  public final List<String> mMessageIdList = new ArrayList<>();


  public ConversationThread(String threadId, String accountId, String subject,
      long lastMessageTimestamp,
      long firstMessageTimestamp, List<Contact> participantSet, String snippet,
      List<MailLabel> tagList, boolean unread, boolean starred, boolean archived, int version,
      List<String> messageIdList) {
    mThreadId = threadId;
    this.maccountId = accountId;
    mSubject = subject;
    mLastMessageTimestamp = lastMessageTimestamp;
    mFirstMessageTimestamp = firstMessageTimestamp;
    mSnippet = snippet;
    // A null tag or participant list leaves that list empty, but messageIdList must be non-null or
    // the addAll below throws.
    if (tagList != null) {
      mTags.addAll(tagList);
    }
    if (participantSet != null)
      mParticipants.addAll(participantSet);
    mUnRead = unread;
    mStarred = starred;
    mArchived = archived;
    mVersion = version;
    mMessageIdList.addAll(messageIdList);
  }

  /**
   * A timestamp of 1,700,000,000 seconds becomes 1,700,000,000,000 milliseconds before Util
   * formats it.
   */
  public String getLastMessageDateString() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(mLastMessageTimestamp * 1000);
    return Util.getDateString(calendar.getTime());
  }

  /**
   * When the current user has no inbox label, every thread counts as in the inbox, unlike sent and
   * trash, which default to false.
   */
  public boolean isInInbox() {
    MailLabel label = Session.getInstance().getCurrentUser().getInboxTag();
    if (label == null) return true;
    return hasTag(label);
  }

  public boolean isInSent() {
    MailLabel label = Session.getInstance().getCurrentUser().getSentTag();
    if (label == null) return false;
    return hasTag(label);
  }

  /**
   * A user with no trash label has no thread in Trash.
   */
  public boolean isInTrash() {
    MailLabel label = Session.getInstance().getCurrentUser().getTrashTag();
    if (label == null) return false;
    return hasTag(label);
  }

  public int getMessageCount() {
    return mMessageIdList.size();
  }

  /**
   * The participants' short names, comma separated, in list order.
   */
  public String getParticipantsText() {
    List<String> names = new ArrayList<>();
    for (Contact participant : mParticipants) {
      names.add(participant.getShortName());
    }
    return TextUtils.join(", ", names);
  }

  /**
   * Two threads are equal when their ids match, whatever their other fields hold, which keeps
   * equals consistent with hashCode.
   */
  @Override public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ConversationThread that = (ConversationThread) o;

    return TextUtils.equals(mThreadId, that.mThreadId);
  }

  /**
   * A null thread id makes this throw NullPointerException.
   */
  @Override public int hashCode() {
    return mThreadId.hashCode();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the Parcel constructor field for field, and mIsInInitialSync goes
   * last in both.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mThreadId);
    dest.writeString(maccountId);
    dest.writeString(mSubject);
    dest.writeLong(mLastMessageTimestamp);
    dest.writeLong(mFirstMessageTimestamp);
    dest.writeTypedList(mParticipants);
    dest.writeString(mSnippet);
    dest.writeTypedList(mTags);
    // Booleans travel as single bytes, 1 for true and 0 for false.
    dest.writeByte((byte) (mUnRead ? 1 : 0));
    dest.writeByte((byte) (mStarred ? 1 : 0));
    dest.writeByte((byte) (mArchived ? 1 : 0));
    dest.writeInt(mVersion);
    dest.writeStringList(mMessageIdList);
    dest.writeByte((byte) (mIsInInitialSync ? 1 : 0));
  }

  /**
   * Matching is by label id through isSameLabel, so a label with a different name but the same id
   * still counts.
   */
  public final boolean hasTag(MailLabel mailLabel) {
    for (MailLabel label : mTags) {
      if (label.isSameLabel(mailLabel)) return true;
    }
    return false;
  }

  /**
   * Returns a new list of the other labels and leaves the thread's own tags unchanged. A null
   * argument keeps every tag, since isSameLabel returns false for null.
   */
  public List<MailLabel> getTagsExcluding(MailLabel mailLabel) {

    List<MailLabel> tags = new ArrayList<>();
    for (MailLabel label : mTags) {
      if (!label.isSameLabel(mailLabel)) {
        tags.add(label);
      }
    }

    return tags;
  }

  public ConversationThread(Parcel in) {
    mThreadId = in.readString();
    maccountId = in.readString();
    mSubject = in.readString();
    mLastMessageTimestamp = in.readLong();
    mFirstMessageTimestamp = in.readLong();
    in.readTypedList(mParticipants, Contact.CREATOR);
    mSnippet = in.readString();
    in.readTypedList(mTags, MailLabel.CREATOR);
    mUnRead = in.readByte() != 0;
    mStarred = in.readByte() != 0;
    mArchived = in.readByte() != 0;
    mVersion = in.readInt();
    in.readStringList(mMessageIdList);
    mIsInInitialSync = in.readByte() != 0;
  }

  public static final Creator<ConversationThread> CREATOR = new Creator<ConversationThread>() {
    @Override public ConversationThread createFromParcel(Parcel source) {
      return new ConversationThread(source);
    }

    @Override public ConversationThread[] newArray(int size) {
      return new ConversationThread[size];
    }
  };
}
