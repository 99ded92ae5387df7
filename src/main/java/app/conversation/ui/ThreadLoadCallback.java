package app.conversation.ui;

import app.mail.model.ConversationThread;
import app.storage.model.ThreadLoadTask;
import app.sync.request.Callback;

/**
 * Hands each loaded thread to a ThreadLoadTask; the fragment and errors are ignored.
 */
public class ThreadLoadCallback implements Callback {

  public ThreadLoadCallback(ThreadListFragment fragment) {
  }

  @Override public void onSuccess(Object result) {
    ConversationThread thread = (ConversationThread) result;
    new ThreadLoadTask(thread).execute();
  }

  @Override public void onError(Exception exception) {
  }
}
