/*
 * Extends a message summary with its full body. The readable part of the body is computed lazily
 * and cached: Jsoup parses the HTML, Util.getText turns it to text, and EmailParser reduces that
 * to its visible text. getShortVersion goes back to a plain summary built from the contact list.
 */
package com.pelmezo.android.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;

import com.pelmezo.android.library.Util;
import com.pelmezo.parser.EmailParser;
import com.pelmezo.parser.ParsedEmailContent;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Message extends ShortMessage implements Parcelable {
    private final String mBody;
    /**
     * Cache for getVisibleBody; it is not written to the parcel, so it is rebuilt after
     * unparceling.
     */
    private String mVisibleBody;

    public Message(String id, String subject, List<Participant> from, List<Participant> to,
            List<Participant> cc, List<Participant> bcc, long date, String threadId,
            List<MailFile> files, String snippet, String body, boolean unread) {
        super(id, subject, from, to, cc, bcc, date, threadId, files, snippet, unread);
        mBody = body;
    }

    public Message(Parcel in) {
        // Superclass fields come first, matching writeToParcel, which writes the body after them.
        super(in);
        mBody = in.readString();
    }

    // Placeholder body until the full message has been fetched
    public Message(ShortMessage message) {
        super(message);
        mBody = "Loading...";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mBody);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getBody() {
        return mBody;
    }

    public Spanned getVisibleBody() {
        // Parsing runs once per instance, but each call still returns a new SpannableString over
        // the cached text.
        if(mVisibleBody == null) {
            Document doc = Jsoup.parse(mBody);
            String textDoc = Util.getText(doc);
            ParsedEmailContent content = EmailParser.parse(textDoc);
            mVisibleBody = content.getVisibleText();
        }
        return new SpannableString(mVisibleBody);
    }

    // Converts this message to a short message
    public ShortMessage getShortVersion() {
        // Copies the summary fields into a new ShortMessage; the body and the visible-body cache
        // are not carried over.
        ContactList contactList = getContactList();
        return new ShortMessage(getId(), getSubject(), contactList.getFromList(), contactList.getToList(), contactList.getCcList(), contactList.getBccList(), getDate(),
                getThreadId(), getFiles(), getSnippet(), getUnread());

    }
}
