/*
 * Runs ThreadSyncAction inside one write transaction on the default Realm, off the main thread,
 * and closes that Realm instance when the transaction returns.
 */
package app.ui.callbacks;

import android.os.AsyncTask;

import io.realm.Realm;

public class ContactSyncTask extends AsyncTask<Void, Void, Void> {
  public final ConversationLoadCallback callback;
  public ContactSyncTask(ConversationLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public Void doInBackground(Void... params) {
    // The instance is opened here on the worker thread because a Realm instance is tied to the
    // thread that created it.
    Realm transaction = Realm.getDefaultInstance();
    transaction.executeTransaction(new ThreadSyncAction(this, transaction));
    transaction.close();
    return null;
  }
}
