/*
 * Sets the stored important flag of one thread on an AsyncTask worker thread, and opens and closes
 * its own Realm instance on that thread.
 */
package app.storage.model;

import android.os.AsyncTask;

import io.realm.Case;
import io.realm.Realm;

/**
 * Writes a thread's important flag to the database in the background.
 */
public final class ThreadFlagTask extends AsyncTask<Void, Void, Void> {
    public final String threadId;
    public final boolean important;

    public ThreadFlagTask(final String threadId, final boolean important) {
        this.threadId = threadId;
        this.important = important;
    }

    @Override
    public Void doInBackground(final Void... params) {
        final Realm realm = Realm.getDefaultInstance();
        // Looks for a case-sensitive exact match on threadId. When no row matches, nothing is
        // written and the task only closes the Realm.
        final ThreadDB dbItem = realm.where(ThreadDB.class).equalTo("threadId", threadId, Case.SENSITIVE).findFirst();
        if (dbItem != null) {
            // Realm allows changes to a managed object only inside a write transaction, on the
            // thread that owns the instance.
            realm.beginTransaction();
            dbItem.isImportant = important;
            realm.commitTransaction();
        }
        realm.close();
        return null;
    }
}
