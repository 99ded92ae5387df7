package app.storage.model;

import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;

import com.google.gson.reflect.TypeToken;
import com.pelmezo.android.fullcloud.library.Util;

import h.a.b.a.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.tags.b0;
import app.tags.c0;
import app.tags.g_2;
import app.tags.o_2;
import app.tags.u;
import app.tags.y;

/**
 * Stored message. Recipients are kept as json strings; the deprecated participant lists are read
 * only for rows that have no json.
 */
public class MessageDB extends b0 implements o_2 {

    public String messageId;
    public long localMessageId;
    public long date;
    public String body;
    public String snippet;
    public String subject;
    public String threadId;
    public boolean unread;
    public String visibleBody;
    public String attachmentsJson;
    public y<TagDB> tags;
    public boolean flagged;

    // Deprecated, replaced by the json string fields below
    @Deprecated
    public y<ParticipantDB> fromContacts;
    @Deprecated
    public y<ParticipantDB> toContacts;
    @Deprecated
    public y<ParticipantDB> ccContacts;
    @Deprecated
    public y<ParticipantDB> bccContacts;

    public String fromListString;
    public String toListString;
    public String ccListString;
    public String bccListString;

    {
        // Instance initializer: every new message starts unflagged.
        e(false);
    }

    /**
     * Builds a MessageDetail from the stored row, turning json recipients, tags and attachments
     * back into lists.
     */
    public static MessageDetail toMessage(final MessageDB messageDB) {
        final Type listTypeToken = new TypeToken<List<Contact>>() {}.getType();
        List<Contact> to = Util.stringToList(messageDB.m(), listTypeToken);
        List<Contact> cc = Util.stringToList(messageDB.i(), listTypeToken);
        List<Contact> bcc = Util.stringToList(messageDB.t(), listTypeToken);
        List<Contact> from = Util.stringToList(messageDB.k(), listTypeToken);
        // old database backwards compatibility
        if (from == null || from.isEmpty()) {
            final y<ParticipantDB> dbFrom = messageDB.l();
            final ArrayList<Contact> tmpFrom = new ArrayList<>();
            for (final ParticipantDB participantDB : dbFrom) {
                tmpFrom.add(ParticipantDB.toParticipant(participantDB));
            }
            from = tmpFrom;
            final y<ParticipantDB> dbTo = messageDB.o();
            final ArrayList<Contact> tmpTo = new ArrayList<>();
            for (final ParticipantDB participantDB : dbTo) {
                tmpTo.add(ParticipantDB.toParticipant(participantDB));
            }
            to = tmpTo;
            final y<ParticipantDB> dbCc = messageDB.B();
            final ArrayList<Contact> tmpCc = new ArrayList<>();
            for (final ParticipantDB participantDB : dbCc) {
                tmpCc.add(ParticipantDB.toParticipant(participantDB));
            }
            cc = tmpCc;
            final y<ParticipantDB> dbBcc = messageDB.H();
            final ArrayList<Contact> tmpBcc = new ArrayList<>();
            for (final ParticipantDB participantDB : dbBcc) {
                tmpBcc.add(ParticipantDB.toParticipant(participantDB));
            }
            bcc = tmpBcc;
        }

        final y<TagDB> tagList = messageDB.h();
        final int tagCount = tagList.size();
        final ArrayList<MailLabel> labels = new ArrayList<>();

        for (int index = 0; index < tagCount; index++) {
            labels.add(new MailLabel(tagList.get(index)));
        }

        final Type attachmentsTypeToken = new TypeToken<List<Attachment>>() {}.getType();
        final List<Attachment> files = Util.stringToList(messageDB.I(), attachmentsTypeToken);


        // The third argument is always null and the last is always false.
        return new MessageDetail(messageDB.x(), messageDB.L(),
                null, messageDB.d(),
                labels, from, to, cc, bcc,
                messageDB.E(), messageDB.g(), files,
                messageDB.f(), messageDB.N(), messageDB.n(), messageDB.p(), false);
    }

    /**
     * Copies a MessageDetail into a new row and saves it in the transaction, reusing stored tags
     * and creating missing ones.
     */
    public static MessageDB fromMessage(final MessageDetail messageDetail, final u transaction) {
        final MessageDB messageDB = new MessageDB();
        messageDB.localMessageId = messageDetail.mLocalMessageId;
        messageDB.messageId = messageDetail.mMessageId;
        messageDB.date = messageDetail.mDate;
        messageDB.body = messageDetail.mBody;
        messageDB.snippet = messageDetail.mSnippet;
        messageDB.subject = messageDetail.mSubject;
        messageDB.threadId = messageDetail.mThreadId;
        messageDB.unread = messageDetail.mUnread;
        messageDB.visibleBody = messageDetail.mVisibleBody;

        final Recipients recipients = messageDetail.mContactList;
        final List<Contact> from = recipients.mFromList;
        final List<Contact> to = recipients.mToList;
        final List<Contact> cc = recipients.mCcList;
        final List<Contact> bcc = recipients.mBccList;

        final Type recipientsListTypeToken = new TypeToken<List<Contact>>() {}.getType();
        messageDB.fromListString = Util.listToString(from, recipientsListTypeToken);
        messageDB.toListString = Util.listToString(to, recipientsListTypeToken);
        messageDB.ccListString = Util.listToString(cc, recipientsListTypeToken);
        messageDB.bccListString = Util.listToString(bcc, recipientsListTypeToken);

        final List<MailLabel> tags = messageDetail.mTags;
        final y<TagDB> tagdb_list = new y<>();

        for (final MailLabel tag : tags) {
            // Null tags are skipped. A tag is looked up by its exact id, and when no stored tag
            // matches, a new one is created with this message's account id.
            if (tag != null) {
                final c0 tag_db_list = a_2.a(transaction, transaction, TagDB.class);
                tag_db_list.b("id", tag.mId, g_2.SENSITIVE);
                TagDB tagdb = (TagDB) tag_db_list.b();

                if (tagdb == null) {
                    tag.mAccountId = messageDetail.accountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                tagdb_list.a(tagdb);

            }
        }
        messageDB.tags = tagdb_list;

        // attachments are serialized into json
        final Type attachmentsTypeToken = new TypeToken<List<Attachment>>() {}.getType();
        messageDB.attachmentsJson = Util.listToString(messageDetail.mFiles, attachmentsTypeToken);

        transaction.b(messageDB);
        return messageDB;
    }

    @Override
    public y H() {
        return bccContacts;
    }

    @Override
    public long E() {
        return date;
    }

    @Override
    public y B() {
        return ccContacts;
    }

    @Override
    public String I() {
        return attachmentsJson;
    }

    @Override
    public String L() {
        return messageId;
    }

    @Override
    public String N() {
        return body;
    }

    public void setBccContacts(final y bccContacts) {
        this.bccContacts = bccContacts;
    }

    @Override
    public void a(final long date) {
        this.date = date;
    }

    public void setCcContacts(final y ccContacts) {
        this.ccContacts = ccContacts;
    }

    @Override
    public void b(final boolean unread) {
        this.unread = unread;
    }

    @Override
    public void c(final String subject) {
        this.subject = subject;
    }

    public void setFromContacts(final y fromContacts) {
        this.fromContacts = fromContacts;
    }

    @Override
    public String d() {
        return subject;
    }

    @Override
    public void d(final String snippet) {
        this.snippet = snippet;
    }

    public void setToContacts(final y toContacts) {
        this.toContacts = toContacts;
    }

    @Override
    public void e(final boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String f() {
        return snippet;
    }

    @Override
    public void f(final String body) {
        this.body = body;
    }

    @Override
    public String g() {
        return threadId;
    }

    @Override
    public y h() {
        return tags;
    }

    @Override
    public void h(final String bccListString) {
        this.bccListString = bccListString;
    }

    @Override
    public String i() {
        return ccListString;
    }

    @Override
    public void i(final String fromListString) {
        this.fromListString = fromListString;
    }

    @Override
    public void j(final String attachmentsJson) {
        this.attachmentsJson = attachmentsJson;
    }

    @Override
    public String k() {
        return fromListString;
    }

    @Override
    public y l() {
        return fromContacts;
    }

    @Override
    public String m() {
        return toListString;
    }

    @Override
    public void m(final String visibleBody) {
        this.visibleBody = visibleBody;
    }

    @Override
    public String n() {
        return visibleBody;
    }

    @Override
    public void n(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public y o() {
        return toContacts;
    }

    @Override
    public boolean p() {
        return unread;
    }

    @Override
    public void q(final String threadId) {
        this.threadId = threadId;
    }

    @Override
    public void r(final String ccListString) {
        this.ccListString = ccListString;
    }

    @Override
    public boolean r() {
        return flagged;
    }

    @Override
    public void s(final String toListString) {
        this.toListString = toListString;
    }

    @Override
    public String t() {
        return bccListString;
    }

    @Override
    public long x() {
        return localMessageId;
    }
}
