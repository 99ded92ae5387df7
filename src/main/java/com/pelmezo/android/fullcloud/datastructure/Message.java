/*
 * Holds a full mail message: it extends the list-level ShortMessage with a raw body, a visible
 * body, an account id and an important flag, and can be passed between Android components as a
 * Parcelable. The parcel constructor reads these four fields after ShortMessage's own fields, in
 * the same order writeToParcel writes them. getShortVersion goes the other way and drops the extra
 * fields. parserInlineImagesBody rewrites the body's HTML so that inline cid: images point at
 * local attachment files.
 */
package com.pelmezo.android.fullcloud.datastructure;

import B3.Strings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import b0.FileHelper;

import java.io.File;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Message extends ShortMessage implements Parcelable {

    private boolean important;
    private String accountId;
    private String mBody;
    private String mVisibleBody;

    public Message(long localMessageId, String messageId, String accountId, String subject, List<Tag> tags, List<Participant> fromList, List<Participant> replyToList, List<Participant> toList, List<Participant> ccList, List<Participant> bccList, long date, String threadId, List<MailFile> mailFiles, String snippet, String body, String visibleBody, boolean unread, boolean important) {
        super(localMessageId, messageId, subject, tags, fromList, replyToList, toList, ccList, bccList, date, threadId, mailFiles, snippet, unread);
        mBody = body;
        mVisibleBody = visibleBody;
        this.accountId = accountId;
        this.important = important;
    }

    /**
     * Must read in exactly the order writeToParcel writes: the parent fields, then body, visible
     * body and account id, then important as an int where 1 means true.
     */
    public Message(Parcel in) {
        super(in);
        mBody = in.readString();
        mVisibleBody = in.readString();
        accountId = in.readString();
        important = in.readInt() == 1 ? true : false;
    }

    /**
     * Leaves the visible body and the account id null and important false.
     */
    public Message(long localMessageId, String messageId, String subject, List<Tag> tags, List<Participant> fromList, List<Participant> replyToList, List<Participant> toList, List<Participant> ccList, List<Participant> bccList, long date, String threadId, List<MailFile> mailFiles, String snippet, String body, boolean unread) {
        super(localMessageId, messageId, subject, tags, fromList, replyToList, toList, ccList, bccList, date, threadId, mailFiles, snippet, unread);
        mBody = body;
    }

    /**
     * Turns a ShortMessage into a Message with placeholder text in both bodies until the real
     * content is set; the account id stays null.
     */
    public Message(ShortMessage message) {
        super(message);
        mBody = "Loading...";
        mVisibleBody = "Loading...";
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Returns null when the visible body is null or empty. If the text holds only [Inline Reply]
     * and [image: Inline image N] markers, it shows the shared blank-body text instead; for
     * example, "[Inline Reply]" strips to an empty string. Each newline becomes <br> followed by
     * the newline, so Html.fromHtml keeps the line breaks.
     */
    @Deprecated
    public Spanned getVisibleBody() {
        if (!TextUtils.isEmpty(mVisibleBody)) {
            String body = mVisibleBody;
            boolean emptyBody = TextUtils.isEmpty(body);
            String editBody = body.replaceAll("\\[Inline Reply\\]", "").replaceAll("\\[image: Inline image \\d+\\]", "");
            if (!(emptyBody || !TextUtils.isEmpty(editBody))) {
                body = Strings.BLANK_BODY;
            }
            return Html.fromHtml(body.replaceAll("\n", "<br>" + "\n"));
        }
        return null;
    }

    public String getRawVisibleBody() {
        return mVisibleBody;
    }

    public void setmVisibleBody(String mVisibleBody) {
        this.mVisibleBody = mVisibleBody;
    }

    public String getBody() {
        return this.mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    @Override
    public String toString() {
        return "id: " + getMessageId() + ", threadId: " + getThreadId() + ", subject: " + getSubject() + ", mVisibleBody: " + mVisibleBody + ", from: " + getFrom();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mBody);
        dest.writeString(mVisibleBody);
        dest.writeString(accountId);
        dest.writeInt(important ? 1 : 0);
    }

    /**
     * Builds a new ShortMessage from this message's list fields and the recipient lists of its
     * contact list; body, visible body, account id and important are not carried over.
     */
    public ShortMessage getShortVersion() {
        ContactList contactList = getContactList();
        return new ShortMessage(getLocalMessageId(),
                getMessageId(),
                getSubject(),
                getTags(),
                contactList.getFromList(),
                contactList.getReplyToList(),
                contactList.getToList(),
                contactList.getCcList(),
                contactList.getBccList(),
                getDate(),
                getThreadId(),
                getFiles(),
                getSnippet(),
                getUnread());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    // Points inline "cid:" images at the matching local attachment files.
    public static String parserInlineImagesBody(Message message) {
        String body = message.getBody();

        // A null or empty body is returned unchanged, without parsing.
        if (TextUtils.isEmpty(body)) {
            return body;
        }
        // Jsoup wraps a fragment in html, head and body elements, so doc.html() returns a whole
        // document even when the body was only a fragment.
        Document doc = Jsoup.parse(body);
        // Creates the cache directory if it is missing; mkdir creates only the last level of the
        // path.
        File dir = new File(FileHelper.getCacheDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdir();
        }

        for (Element imgElem : doc.select("img")) {
            String source = imgElem.attr("src");
            // Only src values that start with cid: and have text after the first colon are
            // rewritten. The text between the first and second colon is the content id, so
            // "cid:img1@x" looks up "img1@x". An image whose content id matches no attachment
            // keeps its original src.
            if (source.startsWith("cid:") && source.split(":").length > 1) {
                MailFile mailFile = message.getFileByContentId(source.split(":")[1]);
                if (mailFile != null) {
                    String filePath = FileHelper.getFileUri(mailFile);
                    imgElem.attr("src", filePath);
                }
            }
        }
        return doc.html();
    }
}
