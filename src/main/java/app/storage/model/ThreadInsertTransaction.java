package app.storage.model;

import com.pelmezo.android.fullcloud.library.DataStore;

import app.tags.u;

/**
 * Writes the task's thread and its messages within one realm transaction, with the thread row
 * saved first.
 */
public class ThreadInsertTransaction implements u.b {
    public final ThreadSyncTask loadTask;

    public ThreadInsertTransaction(final ThreadSyncTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override public void execute(final u realm) {
        ThreadDB.fromThread(loadTask.thread, realm);
        DataStore.getInstance().insertOrUpdateMessageDbInThread(loadTask.thread, realm);
    }
}
