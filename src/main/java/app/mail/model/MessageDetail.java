/*
 * Extends MailMessage with the full body, a visible-body string, the owning account id and an
 * important flag, and keeps the whole object Parcelable. The parent writes its fields first and
 * these four follow, so the Parcel constructor must call super(in) before reading them.
 * needsBodyFetch reports whether the body still has to be loaded.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class MessageDetail extends MailMessage implements Parcelable {
    public MessageDetail(long id, String threadId, String accountId, String title, List<MailLabel> labels, List<Contact> senders,
                         List<Contact> toList, List<Contact> ccList, List<Contact> bccList, long date, String summary, List<Attachment> attachments, String senderChannel, String body, String mVisibleBody, boolean isRead, boolean important) {
        // accountId is not passed to the parent; this class is the only place it is stored.
        super(id, threadId, title, labels, senders, toList, ccList, bccList, date, summary, attachments, senderChannel, isRead);
        this.mBody = body;
        this.mVisibleBody = mVisibleBody;
        this.accountId = accountId;
        this.important = important;
    }

    /**
     * A message on the server whose body has not been loaded yet.
     */
    public boolean needsBodyFetch() {
        // A null body counts as not loaded; an empty string does not.
        return mBody == null && !TextUtils.isEmpty(mMessageId);
    }

    @Override
    public String toString() {
        StringBuilder description = new StringBuilder();
        // Prints the visible body, never the full body.
        description.append("id: ").append(mMessageId)
                .append (", threadId: ").append(mThreadId)
                .append(", subject: ").append(mSubject)
                .append(", mVisibleBody: ").append(mVisibleBody)
                .append(", from: ").append(getFirstSender());
        return description.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, because the Parcel constructor reads them back in
        // that order.
        super.writeToParcel(dest, flags);
        dest.writeString(mBody);
        dest.writeString(mVisibleBody);
        dest.writeString(accountId);
        // Stored as an int rather than a byte, and on reading only the value 1 counts as true.
        dest.writeInt(important ? 1 : 0);
    }

    public MessageDetail(Parcel in) {
        super(in);
        mBody = in.readString();
        mVisibleBody = in.readString();
        accountId = in.readString();
        important = 1 == in.readInt();
    }

    public String mBody;
    public String mVisibleBody;
    public String accountId;

    public boolean important;

    public static final Creator<MessageDetail> CREATOR = new Creator<MessageDetail>() {
        @Override
        public MessageDetail createFromParcel(Parcel in) {
            return new MessageDetail(in);
        }

        @Override
        public MessageDetail[] newArray(int size) {
            return new MessageDetail[size];
        }
    };
}
