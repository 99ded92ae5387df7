/*
 * Error consumer for the tutorial screen that casts the received object to Throwable and does
 * nothing else.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;

import rx.functions.Action1;

public class TutorialErrorHandler implements Action1 {
   public TutorialErrorHandler(TutorialActivity activity) {
   }

   public void call(Object throwable) {
      Throwable th = (Throwable)throwable;
   }
}
