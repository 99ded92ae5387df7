/*
 * Background task that stores one MailThread only when it is new, or newer than the stored copy.
 */
package app.storage.model;

import android.os.AsyncTask;

import app.mail.model.MailThread;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

public final class ThreadSyncTask extends AsyncTask<Void, Void, Void> {
    public final MailThread thread;

    public ThreadSyncTask(final MailThread thread) {
        this.thread = thread;
    }

    @Override
    public Void doInBackground(final Void... params) {
        // getDefaultInstance opens a Realm for this worker thread. It is closed before the task
        // returns.
        final Realm transaction = Realm.getDefaultInstance();

        final RealmQuery<ThreadDB> threadDB = transaction.where(ThreadDB.class);
        threadDB.equalTo("threadId", thread.mThreadId, Case.SENSITIVE);
        final ThreadDB dbItem = threadDB.findFirst();

        // A write happens when no row has this id, when the stored last timestamp is older, or
        // when the stored version is lower. Example: a stored row with version 3 and an incoming
        // thread with version 4 at the same timestamp is written. An equal version and timestamp
        // skip the write.
        if (dbItem == null || dbItem.j() < thread.mLastMessageTimestamp || dbItem.z() < thread.mVersion) {
            transaction.executeTransaction(new ThreadInsertTransaction(this));
        }
        transaction.close();
        return null;
    }
}
