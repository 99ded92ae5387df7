/*
 * Realm row for a mail thread, with its conversion to and from MailThread. fromThread resolves
 * participants by email and tags by id, creating any missing ParticipantDB or TagDB rows. It then
 * upserts the thread by threadId, so it must run inside a write transaction. toThread reverses the
 * mapping and rebuilds contacts and labels from the linked rows. Messages are kept only as a
 * serialized string in messagesString.
 */
package app.storage.model;

import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;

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

import app.tags.i0;

public class ThreadDB extends RealmObject implements i0 {

    public long firstMessageTimestamp;
    /**
     * ThreadSyncTask compares this with the incoming thread's last timestamp to decide whether the
     * stored copy is out of date.
     */
    public long lastMessageTimestamp;
    public RealmList<ParticipantDB> participants;
    /**
     * This is the primary key. fromThread upserts on it, and ThreadSyncTask looks rows up by it.
     */
    @PrimaryKey
    public String threadId;
    /**
     * ThreadSyncTask compares this with MailThread.mVersion; a larger incoming version forces a
     * rewrite.
     */
    public int version;
    public String subject;
    public String snippet;
    public boolean unread;
    public RealmList<TagDB> tags;
    public boolean hasDraft;
    public String accountId;
    public boolean isImportant;
    /**
     * Required column added by the migration step to 17; older rows get false.
     */
    public boolean isInInitialSync;
    @Deprecated
    public String messagesString;

    /**
     * Gets {@link ThreadDB} object from {@link MailThread}, missing participants and tags
     * are created in the realm database
     */
    public static ThreadDB fromThread(final MailThread thread, final Realm transaction) {
        // A thread without an id cannot be keyed, so nothing is written and null is returned.
        if (thread.mThreadId == null) {
            return null;
        }

        final ThreadDB threadDB = new ThreadDB();
        threadDB.threadId = thread.mThreadId;
        threadDB.accountId = thread.maccountId;
        threadDB.subject = thread.mSubject;
        threadDB.firstMessageTimestamp = thread.mFirstMessageTimestamp;
        threadDB.lastMessageTimestamp = thread.mLastMessageTimestamp;
        threadDB.snippet = thread.mSnippet;

        // The participant and tag lists are iterated directly, so neither may be null.
        final List<Contact> participants = thread.mParticipants;

        // get/create participants
        final RealmList<ParticipantDB> participantsdb_list = new RealmList<>();
        // Each contact is matched by exact, case-sensitive email. A stored participant is reused
        // as it is, so a changed name is not written back. A new participant gets its avatar id
        // from its email.
        for (final Contact contact : participants) {

            final RealmQuery<ParticipantDB> participantdb_list = transaction.where(ParticipantDB.class);
            participantdb_list.equalTo("email", contact.mEmail, Case.SENSITIVE);
            ParticipantDB participantdb = participantdb_list.findFirst();

            if (participantdb == null) {
                participantdb = new ParticipantDB();
                participantdb.name = contact.mName;
                participantdb.avatarId = Util.getAvatarId(contact.mEmail);
                participantdb.email = contact.mEmail;
                // The new participant is upserted at once, so a later contact with the same email
                // in this list finds it through the query within this transaction.
                transaction.copyToRealmOrUpdate(participantdb);
            }
            participantsdb_list.add(participantdb);

        }
        threadDB.participants = participantsdb_list;

        // get/create tags
        final List<MailLabel> tags = thread.mTags;
        final RealmList<TagDB> filteredTags = new RealmList<>();

        // Tags are resolved the same way as in MessageDB.fromMessage. Null labels are skipped, and
        // an unknown id creates a TagDB after the thread's account id is written onto the caller's
        // MailLabel.
        for (final MailLabel tag : tags) {
            if (tag != null) {
                final RealmQuery<TagDB> tag_db_list = transaction.where(TagDB.class);
                tag_db_list.equalTo("id", tag.mId, Case.SENSITIVE);
                TagDB tagdb = tag_db_list.findFirst();

                if (tagdb == null) {
                    tag.mAccountId = thread.maccountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                filteredTags.add(tagdb);

            }
        }
        threadDB.tags = filteredTags;

        // messages are still serialized into the deprecated json field
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        // toThread parses this string back with the same List<MessageDetail> type token.
        threadDB.messagesString = Util.listToString(thread.mMessages, messageListTypeToken);
        threadDB.version = thread.mVersion;
        // isImportant takes its value from mArchived, and toThread passes it back through O().
        threadDB.isImportant = thread.mArchived;
        threadDB.unread = thread.mUnRead;
        threadDB.isInInitialSync = thread.mIsInInitialSync;


        // Upserts keyed on threadId. An existing row's columns, including its participant and tag
        // links, are replaced by this object's values.
        transaction.copyToRealmOrUpdate(threadDB);
        return threadDB;
    }

    /**
     * Parses the deprecated messages json.
     */
    @Deprecated
    public static List<MessageDetail> parseMessages(final String messagesJson) {
        // A fresh TypeToken subclass captures the generic list type, so the string is read back as
        // List<MessageDetail>.
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        return Util.stringToList(messagesJson, messageListTypeToken);
    }

    @Deprecated
    public static String serializeMessages(final List<MessageDetail> messages) {
        // This is the inverse of parseMessages, using the same list type.
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        return Util.listToString(messages, messageListTypeToken);
    }

    @Deprecated
    public static MailThread toThread(final ThreadDB threadDB) {
        // Rebuilds a MailThread from a row. Contacts come from the linked participant rows in
        // order, labels come from wrapping each TagDB, and messages come from the serialized
        // column.
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();

        final RealmList<ParticipantDB> participantsdb_list = threadDB.u();
        final int participantCount = participantsdb_list.size();
        final ArrayList<Contact> participants = new ArrayList<>();

        for (int index = 0; index < participantCount; index++) {
            participants.add(ParticipantDB.toParticipant(participantsdb_list.get(index)));
        }

        final RealmList<TagDB> tagDBList = threadDB.h();
        final int tagCount = tagDBList.size();
        final ArrayList<MailLabel> tags = new ArrayList<>();

        for (int index = 0; index < tagCount; index++) {
            tags.add(new MailLabel(tagDBList.get(index)));
        }

        final List<MessageDetail> messages = Util.stringToList(threadDB.F(), messageListTypeToken);

        // The arguments are positional: g() thread id, a() account id, d() subject, j() last and
        // s() first timestamps, f() snippet, C() unread, O() isImportant and z() version. A
        // literal false sits between unread and isImportant.
        final MailThread thread = new MailThread(threadDB.g(), threadDB.a(), threadDB.d(),
                threadDB.j(), threadDB.s(),
                participants, threadDB.f(),
                tags, messages,
                threadDB.C(), false, threadDB.O(), threadDB.z());
        // The initial-sync flag is set after construction rather than passed in.
        thread.mIsInInitialSync = threadDB.K();
        return thread;
    }

    @Override
    public boolean C() {
        return unread;
    }

    @Override
    public String F() {
        return messagesString;
    }

    @Override
    public boolean K() {
        return isInInitialSync;
    }

    @Override
    public boolean M() {
        return hasDraft;
    }

    @Override
    public boolean O() {
        return isImportant;
    }

    @Override
    public String a() {
        return accountId;
    }

    @Override
    public void a(final String accountId) {
        this.accountId = accountId;
    }

    /**
     * Replaces the tag list reference, whereas ThreadUpdateTransaction clears and refills the
     * existing list.
     */
    public void setTags(final RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void a(final boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    @Override
    public void b(final int version) {
        this.version = version;
    }

    @Override
    public void b(final long lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    @Override
    public void c(final long firstMessageTimestamp) {
        this.firstMessageTimestamp = firstMessageTimestamp;
    }

    @Override
    public void c(final String subject) {
        this.subject = subject;
    }

    @Override
    public void c(final boolean unread) {
        this.unread = unread;
    }

    @Override
    public String d() {
        return subject;
    }

    @Override
    public void d(final String snippet) {
        this.snippet = snippet;
    }

    @Override
    public String f() {
        return snippet;
    }

    @Override
    public String g() {
        return threadId;
    }

    /**
     * g(boolean) sets the sync flag, while g() returns the thread id.
     */
    @Override
    public void g(final boolean inInitialSync) {
        isInInitialSync = inInitialSync;
    }

    @Override
    public RealmList h() {
        return tags;
    }

    /**
     * h(boolean) writes isImportant, while h() returns the tag list.
     */
    @Override
    public void h(final boolean starred) {
        isImportant = starred;
    }

    @Override
    public long j() {
        return lastMessageTimestamp;
    }

    @Override
    public void k(final String messagesJson) {
        this.messagesString = messagesJson;
    }

    @Override
    public long s() {
        return firstMessageTimestamp;
    }

    @Override
    public RealmList u() {
        return participants;
    }

    @Override
    public int z() {
        return version;
    }
}
