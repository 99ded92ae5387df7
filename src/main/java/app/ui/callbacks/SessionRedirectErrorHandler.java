/*
 * On a stream error, prints the stack trace. If the session still has a wallet redirect pending,
 * it clears that flag and then calls shareInvitations, so the redirect runs once.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;

import rx.functions.Action1;

public class SessionRedirectErrorHandler implements Action1 {
   private final MainActivity activity;

   public SessionRedirectErrorHandler(MainActivity activity) {
      this.activity = activity;
   }

   public void call(Object throwable) {
      ((Throwable)throwable).printStackTrace();
      if(Session.getInstance().needToRedirectToWallet()) {
         Session.getInstance().setRedirectToWallet(false);
         this.activity.shareInvitations();
      }

   }
}
