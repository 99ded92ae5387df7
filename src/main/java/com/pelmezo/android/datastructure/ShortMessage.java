/*
 * Represents one mail message in summary form and carries it between Android components as a
 * Parcelable: id, subject, sender and recipient lists, timestamp, thread id, attachments, snippet
 * and unread state. Every field except the unread flag is final, and each constructor builds a
 * ContactList for the recipient lists. The timestamp is stored in seconds and converted to
 * milliseconds for the Java date APIs. isComing compares the first sender with the signed-in
 * account from Session.
 */
package com.pelmezo.android.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.library.Session;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShortMessage implements Parcelable {
    private final String mId;
    private final String mSubject;
    private final ContactList mContactList;
    private final long mDate;
    private final String mThreadId;
    /**
     * Each constructor fills this list with addAll or readTypedList rather than assigning it, so
     * the list object stays fixed while its elements come from the caller or the parcel.
     */
    private final List<MailFile> mFiles = new ArrayList<MailFile>();
    private final String mSnippet;
    private boolean mUnread;

    public ShortMessage(String id, String subject, List<Participant> from, List<Participant> to,
                        List<Participant> cc, List<Participant> bcc, long date, String threadId, List<MailFile> files, String snippet,
                        boolean unread) {
        mId = id;
        mSubject = subject;
        mContactList = new ContactList(from, to, cc, bcc);
        mDate = date;
        mThreadId = threadId;
        mFiles.addAll(files);
        mSnippet = snippet;
        mUnread = unread;
    }

    /**
     * Builds a new ContactList over the source's four lists and copies the file entries into this
     * message's own list, so adding files to or removing them from the copy leaves the source's
     * list untouched.
     */
    public ShortMessage(ShortMessage msg) {
        mId = msg.getId();
        mSubject = msg.getSubject();
        mContactList = new ContactList(msg.getContactList().getFromList(),
                msg.getContactList().getToList(), msg.getContactList().getCcList(), msg.getContactList().getBccList());
        mDate = msg.getDate();
        mThreadId = msg.getThreadId();
        mFiles.addAll(msg.getFiles());
        mSnippet = msg.getSnippet();
        mUnread = msg.getUnread();
    }

    /**
     * Reads in exactly the order writeToParcel writes; the unread flag travels as an int, 1 for
     * true and 0 for false.
     */
    public ShortMessage(Parcel in) {
        mId = in.readString();
        mSubject = in.readString();
        mContactList = in.readParcelable(ContactList.class.getClassLoader());
        mDate = in.readLong();
        mThreadId = in.readString();
        in.readTypedList(mFiles, MailFile.CREATOR);
        mSnippet = in.readString();
        mUnread = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mSubject);
        out.writeParcelable(mContactList, flags);
        out.writeLong(mDate);
        out.writeString(mThreadId);
        out.writeTypedList(mFiles);
        out.writeString(mSnippet);
        out.writeInt(mUnread ? 1 : 0);
    }

    public static final Parcelable.Creator<ShortMessage> CREATOR
            = new Parcelable.Creator<ShortMessage>() {
        public ShortMessage createFromParcel(Parcel in) {
            return new ShortMessage(in);
        }

        public ShortMessage[] newArray(int size) {
            return new ShortMessage[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getSubject() {
        return mSubject;
    }

    public ContactList getContactList() {
        return mContactList;
    }

    public long getDate() {
        return mDate;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public List<MailFile> getFiles() {
        return mFiles;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Participant getFrom() {
        // Requires at least one sender; with an empty from list, get(0) throws.
        return mContactList.getFromList().get(0);
    }

    public boolean isUnread() {
        return mUnread;
    }

    public List<Participant> getParticipants() {
        return mContactList.getParticipants();
    }

    public boolean isComing() {
        String myEmail = Session.getInstance().getNamespace().getEmailAddress();
        Participant p = mContactList.getFromList().get(0);
        return !myEmail.equals(p.getEmail());
    }

    public boolean isPending() {
        return TextUtils.isEmpty(mId);
    }

    public String getDateString() {
        return DateFormat.getDateTimeInstance().format(new Date(getAndroidDate()));
    }

    public long getAndroidDate() {
        // Scales seconds to milliseconds, so 1,500 becomes 1,500,000, the unit that Date and
        // getDateString expect.
        return mDate*1000;
    }

    public boolean getUnread() {
        return mUnread;
    }
}
