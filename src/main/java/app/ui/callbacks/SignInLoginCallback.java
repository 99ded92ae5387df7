/*
 * Handles the result of an account login request made from the sign-in web view, reaching the UI
 * through holder.activity. An error logs an analytics event, shows the error view and hides the
 * progress bar. Success finishes with the new account when one is returned.
 */
package app.ui.callbacks;

import android.view.View;

import app.account.callbacks.Analytics;
import app.mail.model.Account;
import app.sync.request.Callback;

import com.pelmezo.android.fullcloud.SignInWebViewActivity;

public class SignInLoginCallback implements Callback<Account> {
    public final SignInWebViewActivity.SignInCallbackHost holder;

    public SignInLoginCallback(SignInWebViewActivity.SignInCallbackHost activity) {
        super();
        this.holder = activity;
    }

    @Override
    public void onError(Exception exception) {
        Analytics.logEventWithParams(holder.activity, "SI6-2 Login Failed", null);
        holder.activity.errorView.setVisibility(View.VISIBLE);
        holder.activity.loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Account account) {
        if (account != null) {
            SignInWebViewActivity.finishWithNewAccount(holder.activity, account, account.mAccountId);
        } else {
            // A successful call with a null account is treated as a failed login with the "Account
            // Not Found" reason.
            SignInWebViewActivity.failLogin(holder.activity, "Account Not Found");
        }
    }
}
