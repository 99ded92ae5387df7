package app.storage.model;

import app.mail.model.MailLabel;

import h.a.b.a.a_2;

import java.util.List;

import app.tags.c0;
import app.tags.g_2;
import app.tags.u;
import app.tags.y;

/**
 * Replaces the stored thread's version, unread flag and tags with the loaded thread's values.
 */
public class ThreadUpdateTransaction implements u.b {
    public final ThreadLoadTask update;
    public final ThreadDB threadDB;

    public ThreadUpdateTransaction(final ThreadLoadTask update, final ThreadDB threadDB) {
        this.update = update;
        this.threadDB = threadDB;
    }

    @Override
    public void execute(final u transaction) {
        threadDB.b(update.thread.mVersion);
        threadDB.c(update.thread.mUnRead);

        final List<MailLabel> tags = update.thread.mTags;
        final y<TagDB> tagdb_list = new y<>();

        for (final MailLabel tag : tags) {
            if (tag != null) {
                final c0 tag_db_list = a_2.a(transaction, transaction, TagDB.class);
                tag_db_list.b("id", tag.mId, g_2.SENSITIVE);
                TagDB tagdb = (TagDB) tag_db_list.b();

                if (tagdb == null) {
                    tag.mAccountId = update.thread.maccountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                tagdb_list.a(tagdb);
            }

        }
        // The existing tag list is cleared and refilled in place rather than swapped for a new
        // list, so the thread ends up with exactly the new set of tags.
        threadDB.h().clear();
        threadDB.h().addAll(tagdb_list);
        transaction.b(threadDB);
    }
}
