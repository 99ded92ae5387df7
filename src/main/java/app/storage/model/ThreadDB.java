package app.storage.model;

import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;

import com.google.gson.reflect.TypeToken;
import com.pelmezo.android.fullcloud.library.Util;

import h.a.b.a.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.tags.b0;
import app.tags.c0;
import app.tags.g_2;
import app.tags.i0;
import app.tags.u;
import app.tags.y;

/**
 * Stored mail thread, found by threadId. Messages are held in the deprecated json field.
 */
public class ThreadDB extends b0 implements i0 {

    public long firstMessageTimestamp;
    public long lastMessageTimestamp;
    public y<ParticipantDB> participants;
    public String threadId;
    public int version;
    public String subject;
    public String snippet;
    public boolean unread;
    public y<TagDB> tags;
    public boolean hasDraft;
    public String accountId;
    public boolean isStarred;
    public boolean isInInitialSync;
    @Deprecated
    public String messagesJson;

    /**
     * Gets {@link ThreadDB} object from {@link MailThread}, missing participants and tags
     * are created in the realm database
     */
    public static ThreadDB fromThread(final MailThread thread, final u transaction) {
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

        final List<Contact> participants = thread.mParticipants;

        // get/create participants
        final y<ParticipantDB> participantsdb_list = new y<>();
        // Participants are found by exact email. A missing one is created with an avatar id taken
        // from the email, so each address is stored once.
        for (final Contact contact : participants) {

            final c0 participantdb_list = a_2.a(transaction, transaction, ParticipantDB.class);
            participantdb_list.b("email", contact.mEmail, g_2.SENSITIVE);
            ParticipantDB participantdb = (ParticipantDB) participantdb_list.b();

            if (participantdb == null) {
                participantdb = new ParticipantDB();
                participantdb.name = contact.mName;
                participantdb.avatarId = Util.getAvatarId(contact.mEmail);
                participantdb.email = contact.mEmail;
                transaction.b(participantdb);
            }
            participantsdb_list.a(participantdb);

        }
        threadDB.participants = participantsdb_list;

        // get/create tags
        final List<MailLabel> tags = thread.mTags;
        final y<TagDB> filteredTags = new y<>();

        // Null tags are skipped. Tags are matched by exact id, and missing ones are created with
        // the thread's account id.
        for (final MailLabel tag : tags) {
            if (tag != null) {
                final c0 tag_db_list = a_2.a(transaction, transaction, TagDB.class);
                tag_db_list.b("id", tag.mId, g_2.SENSITIVE);
                TagDB tagdb = (TagDB) tag_db_list.b();

                if (tagdb == null) {
                    tag.mAccountId = thread.maccountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                filteredTags.a(tagdb);

            }
        }
        threadDB.tags = filteredTags;

        // messages are still serialized into the deprecated json field
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        // Even when messages also go to MessageDB, this json copy is still written, because
        // toThread reads it back.
        threadDB.messagesJson = Util.listToString(thread.mMessages, messageListTypeToken);
        threadDB.version = thread.mVersion;
        threadDB.isStarred = thread.mIsStarred;
        threadDB.unread = thread.mUnRead;
        threadDB.isInInitialSync = thread.mIsInInitialSync;


        transaction.b(threadDB);
        return threadDB;
    }

    /**
     * Parses the deprecated messages json.
     */
    @Deprecated
    public static List<MessageDetail> parseMessages(final String messagesJson) {
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        return Util.stringToList(messagesJson, messageListTypeToken);
    }

    @Deprecated
    public static String serializeMessages(final List<MessageDetail> messages) {
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();
        return Util.listToString(messages, messageListTypeToken);
    }

    @Deprecated
    public static MailThread toThread(final ThreadDB threadDB) {
        final Type messageListTypeToken = new TypeToken<List<MessageDetail>>() {}.getType();

        final y<ParticipantDB> participantsdb_list = threadDB.u();
        final int participantCount = participantsdb_list.size();
        final ArrayList<Contact> participants = new ArrayList<>();

        for (int index = 0; index < participantCount; index++) {
            participants.add(ParticipantDB.toParticipant(participantsdb_list.get(index)));
        }

        final y<TagDB> tagDBList = threadDB.h();
        final int tagCount = tagDBList.size();
        final ArrayList<MailLabel> tags = new ArrayList<>();

        for (int index = 0; index < tagCount; index++) {
            tags.add(new MailLabel(tagDBList.get(index)));
        }

        final List<MessageDetail> messages = Util.stringToList(threadDB.F(), messageListTypeToken);

        final MailThread thread = new MailThread(threadDB.g(), threadDB.a(), threadDB.d(),
                threadDB.j(), threadDB.s(),
                participants, threadDB.f(),
                tags, messages,
                threadDB.C(), false, threadDB.O(), threadDB.z());
        // Set after construction because the constructor does not take this flag.
        thread.mIsInInitialSync = threadDB.K();
        return thread;
    }

    @Override
    public boolean C() {
        return unread;
    }

    @Override
    public String F() {
        return messagesJson;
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
        return isStarred;
    }

    @Override
    public String a() {
        return accountId;
    }

    @Override
    public void a(final String accountId) {
        this.accountId = accountId;
    }

    public void setTags(final y tags) {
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

    @Override
    public void g(final boolean inInitialSync) {
        isInInitialSync = inInitialSync;
    }

    @Override
    public y h() {
        return tags;
    }

    @Override
    public void h(final boolean starred) {
        isStarred = starred;
    }

    @Override
    public long j() {
        return lastMessageTimestamp;
    }

    @Override
    public void k(final String messagesJson) {
        this.messagesJson = messagesJson;
    }

    @Override
    public long s() {
        return firstMessageTimestamp;
    }

    @Override
    public y u() {
        return participants;
    }

    @Override
    public int z() {
        return version;
    }
}
