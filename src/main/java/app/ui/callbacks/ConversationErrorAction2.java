/*
 * Error consumer for an Rx subscription that prints the received throwable's stack trace; it does
 * not keep the activity passed to its constructor.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;

public class ConversationErrorAction2 implements rx.functions.Action1 {
  public ConversationErrorAction2(ConversationActivity activity) {}

  @Override public void call(Object e) {
    ((Throwable)e).printStackTrace();
  }
}
