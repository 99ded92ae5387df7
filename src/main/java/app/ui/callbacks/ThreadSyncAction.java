/*
 * Realm write transaction that converts the thread held by the activity, reached through the
 * parent task's callback, with ThreadDB.fromThread into the realm given to the constructor.
 */
package app.ui.callbacks;

import app.storage.model.ThreadDB;
import io.realm.Realm;

public class ThreadSyncAction implements Realm.Transaction {
    public final ContactSyncTask parent;
    public final Realm realm;

    public ThreadSyncAction(ContactSyncTask parent, Realm realm) {
        this.parent = parent;
        this.realm = realm;
    }

    @Override
    public void execute(Realm transaction) {
        ThreadDB.fromThread(parent.callback.activity.thread, realm);
    }
}
