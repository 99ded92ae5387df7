/*
 * The address, account type and provider are fixed when the listener is built. Each click only
 * reads the current password field and hands all four values to startSeleneLogin.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.LandingActivity;

import java.util.Map;

import app.account.callbacks.Analytics;

/**
 * The add-account button of the password page: checks that a password or auth code was entered
 * and starts the login for the address, account type and provider that the provider lookup gave.
 */
public class LandingSubmitClickListener implements View.OnClickListener {
    public final LandingActivity landingActivity;
    public final String email;
    public final String accountType;
    public final String provider;

    public LandingSubmitClickListener(LandingActivity landingActivity, String email, String accountType, String provider) {
        this.landingActivity = landingActivity;
        this.email = email;
        this.accountType = accountType;
        this.provider = provider;
    }

    @Override
    public void onClick(View v) {
        // An empty password shows the field error and sends nothing.
        if (!landingActivity.validatePassword()) {
            return;
        }
        // The event is logged only after the password check has passed, so empty submissions are
        // not counted.
        Analytics.logEventWithParams(landingActivity, landingActivity.getPrefixedKey("SI4_NG Password Login"), (Map) null);
        // Read at click time rather than at construction, so edits made after the page opened are
        // the ones sent.
        String password = landingActivity.passwordLayout.getEditText().getText().toString();
        landingActivity.startSeleneLogin(email, password, accountType, provider);
    }
}
