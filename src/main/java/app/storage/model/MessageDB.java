/*
 * Realm row for a single message, with the two conversions between it and MessageDetail.
 * Recipients and attachments are stored as strings, written and read back by Util with Gson list
 * type tokens. Rows written before those string columns existed keep their recipients only in the
 * deprecated ParticipantDB lists, and toMessage falls back to those. Tags are shared TagDB rows
 * looked up by id. fromMessage may create tags and upserts the message, so it must run inside a
 * write transaction.
 */
package app.storage.model;

import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MessageDetail;
import app.mail.model.Recipients;

import com.google.gson.reflect.TypeToken;
import com.pelmezo.android.fullcloud.library.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import app.tags.o_2;

public class MessageDB extends RealmObject implements o_2 {

    public String messageId;
    /**
     * This is the primary key. fromMessage upserts on it, so writing a second message with the
     * same local id replaces the earlier row.
     */
    @PrimaryKey
    public long localMessageId;
    public long date;
    public String body;
    public String snippet;
    public String subject;
    public String threadId;
    public boolean unread;
    public String visibleBody;
    public String attachmentsJson;
    /**
     * These are links to shared TagDB rows, not copies. One tag row can be linked from many
     * messages and threads.
     */
    public RealmList<TagDB> tags;
    public boolean flagged;

    // Deprecated, replaced by the json string fields below
    @Deprecated
    public RealmList<ParticipantDB> fromContacts;
    @Deprecated
    public RealmList<ParticipantDB> toContacts;
    @Deprecated
    public RealmList<ParticipantDB> ccContacts;
    @Deprecated
    public RealmList<ParticipantDB> bccContacts;

    /**
     * Serialized lists of Contact. fromMessage writes them and toMessage reads them before trying
     * the deprecated lists.
     */
    public String fromListString;
    public String toListString;
    public String ccListString;
    public String bccListString;

    {
        // Every new instance starts unflagged. fromMessage then copies the flag from any stored
        // row with the same key, so re-saving a message keeps its flag.
        e(false);
    }

    /**
     * Rebuilds a MessageDetail from a row. The recipient lists come from the string columns. The
     * labels wrap each linked TagDB in list order. The attachments are parsed from attachmentsJson
     * with their own list type token.
     */
    public static MessageDetail toMessage(final MessageDB messageDB) {
        final Type listTypeToken = new TypeToken<List<Contact>>() {}.getType();
        List<Contact> to = Util.stringToList(messageDB.m(), listTypeToken);
        List<Contact> cc = Util.stringToList(messageDB.i(), listTypeToken);
        List<Contact> bcc = Util.stringToList(messageDB.t(), listTypeToken);
        List<Contact> from = Util.stringToList(messageDB.k(), listTypeToken);
        // old database backwards compatibility
        if (from == null || from.isEmpty()) {
            final RealmList<ParticipantDB> dbFrom = messageDB.l();
            final ArrayList<Contact> tmpFrom = new ArrayList<>();
            for (final ParticipantDB participantDB : dbFrom) {
                tmpFrom.add(ParticipantDB.toParticipant(participantDB));
            }
            from = tmpFrom;
            final RealmList<ParticipantDB> dbTo = messageDB.o();
            final ArrayList<Contact> tmpTo = new ArrayList<>();
            for (final ParticipantDB participantDB : dbTo) {
                tmpTo.add(ParticipantDB.toParticipant(participantDB));
            }
            to = tmpTo;
            final RealmList<ParticipantDB> dbCc = messageDB.B();
            final ArrayList<Contact> tmpCc = new ArrayList<>();
            for (final ParticipantDB participantDB : dbCc) {
                tmpCc.add(ParticipantDB.toParticipant(participantDB));
            }
            cc = tmpCc;
            final RealmList<ParticipantDB> dbBcc = messageDB.H();
            final ArrayList<Contact> tmpBcc = new ArrayList<>();
            for (final ParticipantDB participantDB : dbBcc) {
                tmpBcc.add(ParticipantDB.toParticipant(participantDB));
            }
            bcc = tmpBcc;
        }

        final RealmList<TagDB> tagList = messageDB.h();
        final int tagCount = tagList.size();
        final ArrayList<MailLabel> labels = new ArrayList<>();

        for (int index = 0; index < tagCount; index++) {
            // A MailLabel is built directly from each TagDB, so labels keep the order of the
            // stored tag links.
            labels.add(new MailLabel(tagList.get(index)));
        }

        final Type attachmentsTypeToken = new TypeToken<List<Attachment>>() {}.getType();
        final List<Attachment> files = Util.stringToList(messageDB.I(), attachmentsTypeToken);


        // The arguments are positional and several share a type: x() local id, L() message id, d()
        // subject, E() date, g() thread id, f() snippet, N() body, n() visible body, p() unread.
        // Swapping two String getters would still compile.
        return new MessageDetail(messageDB.x(), messageDB.L(),
                null, messageDB.d(),
                labels, from, to, cc, bcc,
                messageDB.E(), messageDB.g(), files,
                messageDB.f(), messageDB.N(), messageDB.n(), messageDB.p(), false);
    }

    /**
     * Builds an unmanaged row from the detail and upserts it through the given write transaction.
     * The method returns the unmanaged instance built here, not the managed copy that
     * copyToRealmOrUpdate produces.
     */
    public static MessageDB fromMessage(final MessageDetail messageDetail, final Realm transaction) {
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
        // The stored row is looked up by the same key before it is overwritten, so its flagged
        // state survives the upsert. The detail's fields are not used for the flag.
        final MessageDB storedMessage = transaction.where(MessageDB.class)
                .equalTo("localMessageId", messageDetail.mLocalMessageId).findFirst();
        if (storedMessage != null) {
            messageDB.e(storedMessage.r());
        }

        final Recipients recipients = messageDetail.mContactList;
        final List<Contact> from = recipients.mFromList;
        final List<Contact> to = recipients.mToList;
        final List<Contact> cc = recipients.mCcList;
        final List<Contact> bcc = recipients.mBccList;

        final Type recipientsListTypeToken = new TypeToken<List<Contact>>() {}.getType();
        // Recipients are flattened to strings, so no ParticipantDB rows are created or linked for
        // new messages.
        messageDB.fromListString = Util.listToString(from, recipientsListTypeToken);
        messageDB.toListString = Util.listToString(to, recipientsListTypeToken);
        messageDB.ccListString = Util.listToString(cc, recipientsListTypeToken);
        messageDB.bccListString = Util.listToString(bcc, recipientsListTypeToken);

        final List<MailLabel> tags = messageDetail.mTags;
        final RealmList<TagDB> tagdb_list = new RealmList<>();

        // Null labels are skipped. Each remaining label is matched to a TagDB by exact,
        // case-sensitive id. An unknown id creates a new TagDB, after first writing the message's
        // account id onto the caller's MailLabel. Example: labels [A, null, B] with only A stored
        // give the links A and a new B.
        for (final MailLabel tag : tags) {
            if (tag != null) {
                final RealmQuery<TagDB> tag_db_list = transaction.where(TagDB.class);
                tag_db_list.equalTo("id", tag.mId, Case.SENSITIVE);
                TagDB tagdb = tag_db_list.findFirst();

                if (tagdb == null) {
                    tag.mAccountId = messageDetail.accountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                tagdb_list.add(tagdb);

            }
        }
        messageDB.tags = tagdb_list;

        // attachments are serialized into json
        final Type attachmentsTypeToken = new TypeToken<List<Attachment>>() {}.getType();
        messageDB.attachmentsJson = Util.listToString(messageDetail.mFiles, attachmentsTypeToken);

        // Upserts by localMessageId. Every column of an existing row with that key is overwritten
        // with this object's values.
        transaction.copyToRealmOrUpdate(messageDB);
        return messageDB;
    }

    /**
     * The interface accessors below map letters to fields, and toMessage depends on that mapping.
     * For example, H() returns the deprecated bcc list and t() returns the bcc json.
     */
    @Override
    public RealmList H() {
        return bccContacts;
    }

    @Override
    public long E() {
        return date;
    }

    @Override
    public RealmList B() {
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

    /**
     * Writes the deprecated bcc list, which H() hands to toMessage's fallback.
     */
    public void setBccContacts(final RealmList bccContacts) {
        this.bccContacts = bccContacts;
    }

    @Override
    public void a(final long date) {
        this.date = date;
    }

    public void setCcContacts(final RealmList ccContacts) {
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

    public void setFromContacts(final RealmList fromContacts) {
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

    public void setToContacts(final RealmList toContacts) {
        this.toContacts = toContacts;
    }

    /**
     * e(boolean) sets the flag. The instance initializer calls it, so every new object starts
     * false.
     */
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
    public RealmList h() {
        return tags;
    }

    /**
     * Same-letter overloads can touch unrelated fields. h(String) writes the bcc json, while h()
     * returns the tag list.
     */
    @Override
    public void h(final String bccListString) {
        this.bccListString = bccListString;
    }

    @Override
    public String i() {
        return ccListString;
    }

    /**
     * i() reads the cc json, but this overload writes the from json.
     */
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
    public RealmList l() {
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
    public RealmList o() {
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

    /**
     * r(String) writes the cc json, while r() returns the flagged state.
     */
    @Override
    public void r(final String ccListString) {
        this.ccListString = ccListString;
    }

    /**
     * fromMessage reads this from the stored row so that it can keep the existing flag.
     */
    @Override
    public boolean r() {
        return flagged;
    }

    /**
     * s(String) writes the to json; the matching getter is m().
     */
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
