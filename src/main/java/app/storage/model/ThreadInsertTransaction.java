/*
 * Realm write transaction for a ThreadSyncTask. It writes the thread row first, then passes the
 * same Realm to DataStore for the thread's messages, so both writes belong to one commit. When run
 * through executeTransaction, an exception cancels the whole write.
 */
package app.storage.model;

import com.pelmezo.android.fullcloud.library.DataStore;

import io.realm.Realm;

public class ThreadInsertTransaction implements Realm.Transaction {
    public final ThreadSyncTask loadTask;

    public ThreadInsertTransaction(final ThreadSyncTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override public void execute(final Realm realm) {
        // The returned row is not kept; the thread is written only through the upsert inside
        // fromThread.
        ThreadDB.fromThread(loadTask.thread, realm);
        DataStore.getInstance().insertOrUpdateMessageDbInThread(loadTask.thread, realm);
    }
}
