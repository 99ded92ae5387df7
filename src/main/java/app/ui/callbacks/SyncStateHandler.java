/*
 * Reacts to a refreshed account. A null account or a sync state of "invalid" is treated as an
 * expired session, and a state of "running" shows nothing. Any other state shows a contact-support
 * snackbar.
 */
package app.ui.callbacks;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.Account;
import app.mail.model.UserProfile2;
import h.h.a.a.tags.model.StringMessage;
import h.h.a.a.tags.model.TextMessage;
import rx.functions.Action1;

public class SyncStateHandler implements Action1 {
   private final MainActivity activity;

   public SyncStateHandler(MainActivity activity) {
      this.activity = activity;
   }

   public void call(Object value) {
      Account account = (Account)value;
      if(account != null && !account.mSyncState.equals("invalid")) {
         if(!account.mSyncState.equals("running")) {
            this.activity.onShowSnackBar(new TextMessage(R.string.contact_customer_support));
         }
      } else {
         this.activity.onSessionExpired(new StringMessage());
      }

      // A non-null account replaces the stored account of the matching session user, and the user
      // settings are then saved.
      if(account != null) {
         UserProfile2 user = Session.getInstance().getUserByAccountId(account.mAccountId);
         if(user != null) {
            user.mAccount = account;
            Session.getInstance().storeUserSettings();
         }
      }

   }
}
