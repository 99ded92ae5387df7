/*
 * Account lookup callback for tutorial sign-in. A non-null account completes sign-in with its own
 * id. A null account records a login event labelled "Account Not Found" and hides the loading
 * dialog. An error only hides loading, through showLoading rather than setLoadingDialog.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;

import app.mail.model.Account;
import app.sync.request.Callback;

public class TutorialAccountCallback implements Callback {
  public final TutorialActivity activity;
  public final String email;

  public TutorialAccountCallback(TutorialActivity activity, String email) {
    this.activity = activity;
    this.email = email;
  }

  @Override public void onSuccess(Object account) {
    if (account != null) {
      TutorialActivity.completeSignIn(activity, (Account) account,
          ((Account) account).mAccountId);
    } else {
      TutorialActivity.trackLogin(activity, email, "Account Not Found");
      activity.setLoadingDialog(false);
    }
  }

  @Override public void onError(Exception error) {
    TutorialActivity.showLoading(activity, false);
  }
}
