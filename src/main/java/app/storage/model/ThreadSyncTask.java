package app.storage.model;

import android.os.AsyncTask;

import app.mail.model.MailThread;

import h.a.b.a.a_2;

import app.tags.c0;
import app.tags.g_2;
import app.tags.u;

/**
 * Saves a thread in the background, but only when it is new to the database or newer than the
 * stored copy.
 */
public final class ThreadSyncTask extends AsyncTask<Void, Void, Void> {
    public final MailThread thread;

    public ThreadSyncTask(final MailThread thread) {
        this.thread = thread;
    }

    @Override
    public Void doInBackground(final Void... params) {
        final u transaction = u.t();

        final c0 threadDB = a_2.a(transaction, transaction, ThreadDB.class);
        threadDB.b("threadId", thread.mThreadId, g_2.SENSITIVE);
        final ThreadDB dbItem = (ThreadDB) threadDB.b();

        // A thread is newer if its last message is later or its version is higher. An equal or
        // older thread is skipped.
        if (dbItem == null || dbItem.j() < thread.mLastMessageTimestamp || dbItem.z() < thread.mVersion) {
            transaction.a(new ThreadInsertTransaction(this));
        }
        // Closed on every path once the write, if any, is done.
        transaction.close();
        return null;
    }
}
