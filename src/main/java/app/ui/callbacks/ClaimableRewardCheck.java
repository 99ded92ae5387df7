package app.ui.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.fragment.drawer.MainNavigationDrawerFragment;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.parser.model.ClaimableReward;

import java.util.List;

import app.sync.request.Callback;
import app.sync.request.ClaimableRewardRequest;
import rx.functions.Action0;

/**
 * Rx action that asks the server whether any of the given accounts has a claimable reward. The
 * emails are joined with commas into one request and the request is queued; for example, one and
 * two become "one,two". On success the drawer's reward indicator is shown or hidden. On both
 * success and error, a wallet redirect still pending in the session is then carried out.
 */
public class ClaimableRewardCheck implements Action0 {
   private final MainActivity activity;
   private final List<String> emails;

   public ClaimableRewardCheck(MainActivity mainActivity, List<String> emails) {
      this.activity = mainActivity;
      this.emails = emails;
   }

   public void call() {
      (new ClaimableRewardRequest(TextUtils.join(",", this.emails), new Callback() {
         public void onError(Exception e) {
            // The wallet redirect still happens on error.
            if(Session.getInstance().needToRedirectToWallet()) {
               Session.getInstance().setRedirectToWallet(false);
               ClaimableRewardCheck.this.activity.shareInvitations();
            }

         }

         public void onSuccess(Object result) {
            ClaimableReward data = (ClaimableReward)result;
            // A null result counts as no reward, so the indicator is hidden.
            boolean exist = data != null && data.exist;
            MainNavigationDrawerFragment drawerFragment = ClaimableRewardCheck.this.activity.navigationDrawerFragment;
            // The drawer fragment or its indicator view may not exist yet, and either one missing
            // skips the visibility update.
            if(drawerFragment != null) {
               View claimableIndicator = drawerFragment.claimableIndicator;
               if(claimableIndicator != null) {
                  claimableIndicator.setVisibility(exist?View.VISIBLE:View.GONE);
               }
            }

            // The flag is cleared before shareInvitations runs, so the redirect happens once even
            // if another check finishes later.
            if(Session.getInstance().needToRedirectToWallet()) {
               Session.getInstance().setRedirectToWallet(false);
               ClaimableRewardCheck.this.activity.shareInvitations();
            }

         }
      })).addToQueue();
   }
}
