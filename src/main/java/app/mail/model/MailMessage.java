/*
 * Models one mail message with its sender and recipient lists, labels, attachments and flags, made
 * Parcelable for passing between components. An empty server message id marks a draft, which
 * changes which attachments are visible. isFromOtherUser compares the first sender with the
 * current session user's email.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;

import java.util.ArrayList;
import java.util.List;

public class MailMessage implements Parcelable {

  public long mLocalMessageId;

  public final String mMessageId;

  public final String mSubject;

  public final List<Attachment> mFiles = new ArrayList<>();

  public final List<MailLabel> mTags = new ArrayList<>();

  public Recipients mContactList;

  /**
   * Stored in seconds since the epoch, as getDateInMillis multiplies it by 1000.
   */
  public final long mDate;

  public final String mThreadId;

  public final String mSnippet;

  public boolean mUnread;

  public boolean failToSend = false;

  /**
   * files and tags must be non-null, since both are added with addAll, and the four contact lists
   * are wrapped in a single Recipients object.
   */
  public MailMessage(long localId, String messageId, String subject, List<MailLabel> tags,
      List<Contact> fromList,
      List<Contact> toList, List<Contact> ccList, List<Contact> bccList, long date,
      String threadId, List<Attachment> files, String snippet, boolean unread) {
    mLocalMessageId = localId;
    mMessageId = messageId;
    mSubject = subject;
    mContactList = new Recipients(fromList, toList, ccList, bccList);
    mDate = date;
    mThreadId = threadId;
    mFiles.addAll(files);
    mSnippet = snippet;
    mUnread = unread;
    mTags.addAll(tags);
  }

  public long getDateInMillis() {
    return mDate * 1000;
  }

  public List<Attachment> getAttachments() {
    return mFiles;
  }

  public List<Attachment> getVisibleFiles() {
    // A draft is detected by an empty or null message id, the same test isDraft uses.
    boolean isDraft = TextUtils.isEmpty(mMessageId);

    List<Attachment> files = new ArrayList<>();
    if (mFiles != null) {
      for (Attachment file : mFiles) {
        boolean shouldDisplay = false;
        // Drafts show only voice and inline files; sent messages hide files embedded in the thread
        if (isDraft) {
          shouldDisplay = file.mOutgoingVoice || file.mInlineAttachment;
        } else {
          // For a sent message, a file with mEmbeddedIn equal to "thread" is hidden, and any other
          // value, including null, is shown.
          shouldDisplay = !TextUtils.equals("thread", file.mEmbeddedIn);
        }
        if (shouldDisplay) files.add(file);
      }
    }

    return files;
  }

  /**
   * Unlike getFirstSender, which reads the from list directly, this leaves the choice of contact
   * to Recipients.
   */
  public Contact getFromContact() {
    return mContactList.firstRecipient();
  }

  /**
   * Returns null rather than throwing when the from list is empty.
   */
  public Contact getFirstSender() {
    if (!mContactList.mFromList.isEmpty()) {
      return mContactList.mFromList.get(0);
    } else {
      return null;
    }
  }

  public List<Contact> getRecipients() {
    return mContactList.getUniqueFromAndRecipients();
  }

  /**
   * A message with no sender counts as from another user. Otherwise it is from another user when
   * the first sender's email differs, case-sensitively, from the current user's account email.
   */
  public boolean isFromOtherUser() {
    UserProfile2 mailUser = Session.getInstance().getCurrentUser();

    String email = mailUser.mAccount.mEmailAddress;

    if (!mContactList.mFromList.isEmpty()) {
      Contact sender = mContactList.mFromList.get(0);
      return !TextUtils.equals(email, sender.mEmail);
    }

    return true;
  }

  public boolean isDraft() {
    return TextUtils.isEmpty(mMessageId);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The field order must match the Parcel constructor. The contact list is written with
   * writeParcelable and read back with Recipients' class loader.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mLocalMessageId);
    dest.writeString(mMessageId);
    dest.writeString(mSubject);
    dest.writeParcelable(mContactList, flags);
    dest.writeLong(mDate);
    dest.writeString(mThreadId);
    dest.writeTypedList(mFiles);
    dest.writeString(mSnippet);
    dest.writeByte((byte) (mUnread ? 1 : 0));
    dest.writeTypedList(mTags);
  }

  public MailMessage(Parcel in) {
    mLocalMessageId = in.readLong();
    mMessageId = in.readString();
    mSubject = in.readString();
    mContactList = in.readParcelable(Recipients.class.getClassLoader());
    mDate = in.readLong();
    mThreadId = in.readString();
    in.readTypedList(mFiles, Attachment.CREATOR);
    mSnippet = in.readString();
    mUnread = in.readByte() != 0;
    in.readTypedList(mTags, MailLabel.CREATOR);
  }

  public static final Creator<MailMessage> CREATOR = new Creator<MailMessage>() {
    @Override public MailMessage createFromParcel(Parcel source) {
      return new MailMessage(source);
    }

    @Override public MailMessage[] newArray(int size) {
      return new MailMessage[size];
    }
  };
}
