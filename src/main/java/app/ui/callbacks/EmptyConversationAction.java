package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;

/**
 * Completion action for the unsynced-message subscription; it does nothing and does not keep its
 * activity.
 */
public class EmptyConversationAction implements rx.functions.Action0 {
  public EmptyConversationAction(ConversationActivity activity) {}

  @Override public void call() {
  }
}
