/*
 * Holds the basic, parcelable data of one mail message: ids, subject, sender and recipient lists
 * inside a ContactList, date, thread id, attached files, snippet, unread flag and tags. Besides
 * the main constructor, a message can be rebuilt from a Parcel written by writeToParcel or copied
 * from another message. A message with an empty server message id counts as pending, which
 * isPending and getFilesToShow both rely on. Sender checks such as isComing compare against the
 * current user from Session.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Basic information of a mail message.
 */
public class ShortMessage implements Parcelable {
    /**
     * Not final, so setLocalMessageId can change it after the message is built.
     */
    private long mLocalMessageId;
    private final List<MailFile> mFiles = new ArrayList<MailFile>();
    private final String mMessageId;
    private final String mSubject;
    private ContactList mContactList;
    /**
     * Stored in seconds; getAndroidDate converts it to milliseconds for every date string.
     */
    private final long mDate;
    private final String mThreadId;
    private final String mSnippet;
    private boolean mUnread;
    private final List<Tag> mTags = new ArrayList<Tag>();
    /**
     * Not written to the Parcel, so a message rebuilt from a Parcel always starts with false here.
     */
    private boolean failToSend = false;

    public static final Parcelable.Creator<ShortMessage> CREATOR = new Parcelable.Creator<ShortMessage>() {
        public ShortMessage createFromParcel(Parcel in) {
            return new ShortMessage(in);
        }

        public ShortMessage[] newArray(int size) {
            return new ShortMessage[size];
        }
    };
    
	/**
	 * someFileList and someTags must be non-null, because their entries are copied in with addAll;
	 * the five participant lists are grouped into a new ContactList.
	 */
	public ShortMessage(long aLocalMessageId, String aMessageId, String aSubject,
	            List<Tag> someTags,
	            List<Participant> someFromList, List<Participant> someReplyToList,
	            List<Participant> someTolist, List<Participant> someCcList,
	            List<Participant> someBccList, long aDate, String aThreadId,
	            List<MailFile> someFileList, String aSnippet, boolean anUnread) {
		this.mLocalMessageId = aLocalMessageId;
		this.mMessageId = aMessageId;
        this.mSubject = aSubject;
        this.mContactList = new ContactList(someFromList, someReplyToList,
                someTolist, someCcList, someBccList);
        this.mDate = aDate;
        this.mThreadId = aThreadId;
        this.mFiles.addAll(someFileList);
        this.mSnippet = aSnippet;
        this.mUnread = anUnread;
        this.mTags.addAll(someTags);
	}

    public long getAndroidDate() {
        // Example: 1500000000 seconds gives 1500000000000 ms, the unit Date and Calendar use.
        return mDate * 1000;
    }

    public ContactList getContactList() {
        return mContactList;
    }

    public long getDate() {
        return mDate;
    }

    public String getDateString() {
        return DateFormat.getDateTimeInstance().format(new Date(getAndroidDate()));
    }

    /**
     * Returns the first file whose content id equals contentId, or null if none does;
     * TextUtils.equals lets a null contentId match a file whose content id is also null.
     */
    public MailFile getFileByContentId(String contentId) {
        for (MailFile mailFile : mFiles) {
            if (TextUtils.equals(mailFile.getContentId(), contentId)) {
                return mailFile;
            }
        }

        return null;
    }

    public List<MailFile> getFiles() {
        return mFiles;
    }

    public List<MailFile> getFilesToShow() {
        // A message with no server id yet is pending; each file decides through
        // shouldShowInBubbleView whether it is shown in that state.
        boolean isPending = TextUtils.isEmpty(getMessageId());

        List<MailFile> mailFileList = new ArrayList<MailFile>();

        if (mFiles != null) {
        	for (MailFile mailFile : mFiles) {
        		if (mailFile.shouldShowInBubbleView(isPending)) {
        			mailFileList.add(mailFile);
        		}
        	}
        }

        return mailFileList;
    }

    public Participant getFirstReceiver() {
        return mContactList.getFirstReceiver();
    }

    public Participant getFrom() {
        // Only the first sender is returned; an empty from list yields null.
        if (!mContactList.getFromList().isEmpty()) {
            return mContactList.getFromList().get(0);
        } else {
            return null;
        }
    }

    public long getLocalMessageId() {
        return mLocalMessageId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    @Deprecated
    public List<MailFile> getNotInlineFilesList() {
        List<MailFile> mailFileList = new ArrayList<MailFile>();

        for (MailFile mailFile : mFiles) {
            if (TextUtils.isEmpty(mailFile.getContentId())) {
                mailFileList.add(mailFile);
            }
        }

        return mailFileList;
    }

    public List<Participant> getParticipants() {
        return mContactList.getParticipants();
    }

    public String getShortDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getAndroidDate());
        return Util.getDateStringForMessageBundle(calendar.getTime());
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

    public String getThreadId() {
        return mThreadId;
    }

    public boolean getUnread() {
        return mUnread;
    }

    public boolean isComing() {
        // The message counts as incoming when its first sender's email differs from the current
        // user's, or when the from list is empty.
        String currentEmail = Session.getInstance().getCurrentUser().getEmail();

        if (!mContactList.getFromList().isEmpty()) {
            return !TextUtils.equals(currentEmail, mContactList.getFromList().get(0).getEmail());
        } else {
            return true;
        }
    }

    public boolean isFailToSend() {
        return failToSend;
    }

    public boolean isPending() {
        // Null and empty ids both count as pending.
        return TextUtils.isEmpty(mMessageId);
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setContactList(ContactList contactList) {
        this.mContactList = contactList;
    }

    public void setFailToSend(boolean failToSend) {
        this.failToSend = failToSend;
    }

    public void setLocalMessageId(long aLocalMessageId) {
        this.mLocalMessageId = aLocalMessageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; failToSend is not written.
        dest.writeLong(mLocalMessageId);
        dest.writeString(mMessageId);
        dest.writeString(mSubject);
        dest.writeParcelable(mContactList, flags);
        dest.writeLong(mDate);
        dest.writeString(mThreadId);
        dest.writeTypedList(mFiles);
        dest.writeString(mSnippet);
        dest.writeByte((byte)(mUnread ? 1 : 0));
        dest.writeTypedList(mTags);
    }

    public ShortMessage(Parcel in) {
        mLocalMessageId = in.readLong();
        mMessageId = in.readString();
        mSubject = in.readString();
        // The ContactList class loader is passed so the nested Parcelable can be created when it
        // is read back.
        mContactList = in.readParcelable(ContactList.class.getClassLoader());
        mDate = in.readLong();
        mThreadId = in.readString();
        in.readTypedList(mFiles, MailFile.CREATOR);
        mSnippet = in.readString();
        mUnread = in.readByte() != 0;
        in.readTypedList(mTags, Tag.CREATOR);
    }

    /**
     * The copy gets a new ContactList built from the source's five lists and its own file list.
     * Tags and failToSend are not copied, so the copy starts with an empty tag list and with
     * failToSend false.
     */
    public ShortMessage(ShortMessage message) {
        this.mLocalMessageId = message.getLocalMessageId();
        this.mMessageId = message.getMessageId();
        this.mSubject = message.getSubject();
        this.mContactList = new ContactList(
                message.getContactList().getFromList(),
                message.getContactList().getReplyToList(),
                message.getContactList().getToList(),
                message.getContactList().getCcList(),
                message.getContactList().getBccList());
        this.mDate = message.getDate();
        this.mThreadId = message.getThreadId();
        this.mFiles.addAll(message.getFiles());
        this.mSnippet = message.getSnippet();
        this.mUnread = message.getUnread();
    }
}
