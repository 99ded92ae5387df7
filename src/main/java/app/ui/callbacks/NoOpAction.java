/*
 * Rx action for the conversation screen whose call does nothing.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;

import rx.functions.Action0;

public class NoOpAction implements Action0 {
   public NoOpAction(ConversationActivity activity) {
   }

   public void call() {
   }
}
