/*
 * Handles the account lookup started from the landing screen. A non-null Account completes setup
 * with its own id. A null result or an error re-enables the input and stops the button spinner of
 * the current page, then hides the loading dialog, and only the null-account case is tracked as a
 * failed login.
 */
package app.ui.callbacks;

import app.account.callbacks.Analytics;
import app.mail.model.Account;
import com.pelmezo.android.fullcloud.LandingActivity;

public class LandingAccountCallback implements app.sync.request.Callback {
    public final LandingActivity landingActivity;
    public final String email;

    public LandingAccountCallback(LandingActivity landingActivity, String email) {
        this.landingActivity = landingActivity;
        this.email = email;
    }

    @Override
    public void onSuccess(Object o) {
        Account account = (Account) o;
        if (account != null) {
            LandingActivity.completeAccountSetup(landingActivity, account,
                    account.mAccountId);
        } else {
            // Page 0 owns the email field and sign-in button, and page 1 the password field and
            // add-account button; any other page value leaves both untouched and only the dialog
            // closes.
            switch (landingActivity.currentPage) {
                case 0:
                    landingActivity.emailLayout.setEnabled(true);
                    landingActivity.signInButton.setProgressBar(false);
                    break;
                case 1:
                    landingActivity.passwordLayout.setEnabled(true);
                    landingActivity.addAccountButton.setProgressBar(false);
                    break;
            }
            landingActivity.setLoadingDialog(false);
            Analytics.trackLogin(landingActivity, email, "Account Not Found");
        }
    }

    @Override
    public void onError(Exception e) {
        switch (landingActivity.currentPage) {
            case 0:
                landingActivity.emailLayout.setEnabled(true);
                landingActivity.signInButton.setProgressBar(false);
                break;
            case 1:
                landingActivity.passwordLayout.setEnabled(true);
                landingActivity.addAccountButton.setProgressBar(false);
                break;
        }
        landingActivity.setLoadingDialog(false);
    }
}
