/*
 * Write transaction that refreshes a stored ThreadDB from a ThreadSyncTask's thread. It sets
 * version and unread directly on the row and rebuilds its tag links from the thread's labels. The
 * ThreadDB must be managed by the Realm running the transaction for these in-place changes to be
 * saved.
 */
package app.storage.model;

import app.mail.model.MailLabel;

import java.util.List;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

public class ThreadUpdateTransaction implements Realm.Transaction {
    public final ThreadSyncTask update;
    public final ThreadDB threadDB;

    public ThreadUpdateTransaction(final ThreadSyncTask update, final ThreadDB threadDB) {
        this.update = update;
        this.threadDB = threadDB;
    }

    @Override
    public void execute(final Realm transaction) {
        // b(int) writes the version and c(boolean) writes unread; the same letters have other
        // overloads for other fields.
        threadDB.b(update.thread.mVersion);
        threadDB.c(update.thread.mUnRead);

        final List<MailLabel> tags = update.thread.mTags;
        final RealmList<TagDB> tagdb_list = new RealmList<>();

        // Tags are resolved as in ThreadDB.fromThread, creating rows for unknown ids, and all of
        // this finishes before the existing list is touched.
        for (final MailLabel tag : tags) {
            if (tag != null) {
                final RealmQuery<TagDB> tag_db_list = transaction.where(TagDB.class);
                tag_db_list.equalTo("id", tag.mId, Case.SENSITIVE);
                TagDB tagdb = tag_db_list.findFirst();

                if (tagdb == null) {
                    tag.mAccountId = update.thread.maccountId;
                    tagdb = TagDB.fromTagModel(tag, transaction);
                }
                tagdb_list.add(tagdb);
            }

        }
        // Clearing and refilling replaces only the links. The TagDB rows themselves stay, even
        // when nothing links to them any more.
        threadDB.h().clear();
        threadDB.h().addAll(tagdb_list);
        transaction.copyToRealmOrUpdate(threadDB);
    }
}
