package app.conversation.ui;

import app.mail.model.MailThread;
import app.storage.model.ThreadSyncTask;
import app.sync.request.Callback;

/**
 * Hands each loaded thread to a ThreadSyncTask; the fragment and errors are ignored.
 */
public class ThreadLoadCallback implements Callback {

  public ThreadLoadCallback(ThreadListFragment fragment) {
  }

  @Override public void onSuccess(Object result) {
    MailThread thread = (MailThread) result;
    new ThreadSyncTask(thread).execute();
  }

  @Override public void onError(Exception exception) {
  }
}
