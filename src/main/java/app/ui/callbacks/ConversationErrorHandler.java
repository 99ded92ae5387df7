/*
 * Error consumer for a conversation stream that casts the received object to Throwable and takes
 * no other action.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ConversationActivity;

import rx.functions.Action1;

public class ConversationErrorHandler implements Action1 {
   public ConversationErrorHandler(ConversationActivity activity) {
   }

   public void call(Object throwable) {
      Throwable th = (Throwable)throwable;
   }
}
