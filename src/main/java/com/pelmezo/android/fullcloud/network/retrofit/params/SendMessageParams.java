/*
 * Builds the JSON body for sending a mail message, converting app model objects into plain name
 * and email records. The constructor does all the work. It looks up the sender profile in the
 * Session, copies the thread id and text, shortens the local message id, and turns each recipient
 * list and attachment list into a list of parameter objects. The lists and plainBody are never
 * null after construction, even when the inputs are.
 */
package com.pelmezo.android.fullcloud.network.retrofit.params;

import com.google.gson.annotations.SerializedName;
import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;

import java.util.ArrayList;
import java.util.List;

public class SendMessageParams {
    /**
     * Always a one-element array after construction; only setSender can replace it.
     */
    @SerializedName("from")
    public SenderParams[] sender;
    @SerializedName("thread_id")
    public String threadId;
    public String subject;
    @SerializedName("body")
    public String message;
    @SerializedName("plain_body")
    public String plainBody;
    @SerializedName("to")
    public List<ParticipantParam> toList;
    @SerializedName("cc")
    public List<ParticipantParam> ccList;
    @SerializedName("bcc")
    public List<ParticipantParam> bccList;
    @SerializedName("files")
    public List<AttachmentParams> fileList;
    @SerializedName("client_msg_id")
    public String localMessageId;
    @SerializedName("attachment_only")
    public boolean attachmentOnly;

    /**
     * Precondition: the account id must resolve to a profile in the Session, and thread must not
     * be null. Otherwise the dereferences below throw NullPointerException. The subject and body
     * are stored unchanged, including null.
     */
    public SendMessageParams(String accountId, MailThread thread, long localMessageId,
                             String subject, String body, String plainBody,
                             List<Contact> toList, List<Contact> ccList, List<Contact> bccList, List<Attachment> fileList, boolean attachmentOnly) {
        UserProfile2 profile = Session.getInstance().getUserByAccountId(accountId);
        this.sender = new SenderParams[]{new SenderParams(profile.getUserName(), profile.mAccount.mEmailAddress)};
        this.threadId = thread.mThreadId;
        this.subject = subject;
        this.message = body;
        // The id is written in base 36, and only the last 5 characters are kept. For example, 1000
        // becomes "rs" and is kept whole, while 123456789 becomes "21i3v9" and is cut to "1i3v9".
        this.localMessageId = Long.toString(localMessageId, 36);
        if (this.localMessageId.length() > 5) {
            this.localMessageId = this.localMessageId.substring(this.localMessageId.length() - 5);
        }

        // A null or empty input list gives an empty list, never null. The same rule applies to cc,
        // bcc and files below.
        this.toList = new ArrayList<>();
        if (!(toList == null) && !toList.isEmpty()) {
            for (Contact contact : toList) {
                this.toList.add(new ParticipantParam(contact));
            }
        }

        this.ccList = new ArrayList<>();
        if (!(ccList == null) && !ccList.isEmpty()) {
            for (Contact contact : ccList) {
                this.ccList.add(new ParticipantParam(contact));
            }
        }

        this.bccList = new ArrayList<>();
        if (!(bccList == null) && !bccList.isEmpty()) {
            for (Contact contact : bccList) {
                this.bccList.add(new ParticipantParam(contact));
            }
        }

        // Each attachment becomes an AttachmentParams, which derives the inline or attachment
        // disposition from the model.
        this.fileList = new ArrayList<>();
        if (!(fileList == null) && !fileList.isEmpty()) {
            for (Attachment attachment : fileList) {
                this.fileList.add(new AttachmentParams(attachment));
            }
        }

        this.plainBody = plainBody;
        // A missing plain-text body is sent as an empty string instead of null.
        if (plainBody == null) {
            this.plainBody = "";
        }
        this.attachmentOnly = attachmentOnly;
    }

    public SenderParams[] getSender() {
        return sender;
    }

    public void setSender(SenderParams[] sender) {
        this.sender = sender;
    }

    /**
     * The sender, as {name, email}.
     */
    public static class SenderParams {
        public String name;
        public String email;

        public SenderParams(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    /**
     * One recipient, as {name, email}.
     */
    public static class ParticipantParam {
        public String name;
        public String email;

        /**
         * Copies mName and mEmail as they are, so a contact without a name is sent with a null
         * name.
         */
        public ParticipantParam(Contact contact) {
            this.name = contact.mName;
            this.email = contact.mEmail;
        }
    }
}
