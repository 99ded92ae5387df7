/*
 * Maps the login request's outcome to landing-screen state. Success chains an AccountRequest. A
 * failure is matched first against the parsed server error code and then against the HTTP status
 * to pick the message. Every failure path goes through restoreInput so the page that started the
 * login can be used again, and that page is told apart by activity.currentPage, where 1 is the
 * password page.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

import java.util.Map;

import app.account.callbacks.Analytics;
import app.mail.model.StringPair;
import app.sync.request.AccountRequest;
import app.sync.request.ApiException2;
import app.sync.request.Callback;

/**
 * Result of a login started on the landing screen (password, auth code, custom IMAP/SMTP or
 * Exchange); the landing twin of LoginErrorCallback. On "Authorization success" the account is
 * fetched and LandingAccountCallback completes the set-up. Otherwise the input is enabled again and
 * the server's message is shown on the current page, or, for a server-settings error, the custom
 * server dialog opens again with the passwords that were entered.
 */
public class LandingLoginCallback implements Callback {
    public final LandingActivity activity;
    public final String provider;
    /**
     * These passwords are kept so that a server-settings error can reopen the custom server dialog
     * already filled in.
     */
    public final String imapPassword;
    public final String smtpPassword;
    public final String password;

    public LandingLoginCallback(LandingActivity activity, String provider, String imapPassword, String smtpPassword, String password) {
        this.activity = activity;
        this.provider = provider;
        this.imapPassword = imapPassword;
        this.smtpPassword = smtpPassword;
        this.password = password;
    }

    @Override
    public void onSuccess(Object result) {
        // The result has to be a StringPair; any other type throws ClassCastException here.
        StringPair pair = (StringPair) result;
        // Only this exact text counts as success; any other second value, empty or not, is shown
        // as the error with no parsed error attached.
        if (TextUtils.equals("Authorization success", pair.second)) {
            Analytics.logEventWithParams(activity, activity.getPrefixedKey("SI6-1 Login Success"), (Map) null);
            // The first value is the account id of the new account.
            new AccountRequest(pair.first, new LandingAccountCallback(activity,
                    activity.emailLayout.getEditText().getText().toString())).addToQueue();
        } else {
            // A null error means the password page's advanced settings link opens the dialog with
            // no error.
            showError(pair.second, null);
        }
    }

    @Override
    public void onError(Exception e) {
        // Failures other than ApiException2 get status -1, which falls to the default branch of
        // the status switch.
        int status = e instanceof ApiException2 ? ((ApiException2) e).statusCode : -1;
        // A null parsed error gives code -1, so the status switch decides. For example, an
        // ApiException2 with status 503 and no parsed body shows the try-again message.
        GeneralError error = activity.accountHelper.parseAutoConfigError(e);
        int code = error != null ? error.getStatusCode() : -1;
        // Known error codes win over the HTTP status; each handled code returns, so the second
        // switch runs only for other codes.
        switch (code) {
            case 40011:
            case 40012:
                // The server settings were refused: the custom server dialog opens again.
                restoreInput();
                // Unlike showError, this path logs no login-failed event and sets no field error;
                // only trackLogin records the server message.
                Analytics.trackLogin(activity, provider, error.getMessage());
                activity.showCustomServerDialog(imapPassword, smtpPassword, password, error);
                return;
            case 40013:
                showError(activity.getString(R.string.dialog_message_app_password_required), error);
                return;
            case 40014:
                showError(activity.getString(R.string.dialog_message_follow_the_instruction), error);
                return;
            default:
                break;
        }
        switch (status) {
            case 502:
            case 503:
            case 504:
                showError(activity.getString(R.string.error_message_try_again), error);
                break;
            default:
                // Prefers the server's non-empty message and otherwise falls back to the
                // exception's localized message.
                showError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : e.getLocalizedMessage(), error);
        }
    }

    /**
     * Enables the input of the page that started the login and hides its progress.
     */
    public final void restoreInput() {
        // Page 1 is the password page; every other page is treated as the email page.
        if (activity.currentPage == 1) {
            activity.passwordLayout.setEnabled(true);
            activity.addAccountButton.setProgressBar(false);
        } else {
            activity.emailLayout.setEnabled(true);
            activity.signInButton.setProgressBar(false);
        }
        activity.setLoadingDialog(false);
    }

    /**
     * On the password page the advanced settings link is shown too; it opens the custom server
     * dialog with this error and the password entered.
     */
    public final void showError(String message, GeneralError error) {
        // Input is restored before the error is set, so the user can retry at once.
        restoreInput();
        Analytics.logEventWithParams(activity, activity.getPrefixedKey("SI6-2 Login Failed"), (Map) null);
        Analytics.trackLogin(activity, provider, message);
        if (activity.currentPage == 1) {
            activity.passwordLayout.setErrorEnabled(true);
            activity.passwordLayout.setError(message);
            // The listener is replaced on every error, so the link always opens the dialog with
            // the latest error, which may be null.
            activity.advancedSettingsView.setOnClickListener(new LandingGuideClickListener(activity, error));
            activity.advancedSettingsView.setVisibility(View.VISIBLE);
        } else {
            activity.emailLayout.setErrorEnabled(true);
            activity.emailLayout.setError(message);
        }
    }
}
