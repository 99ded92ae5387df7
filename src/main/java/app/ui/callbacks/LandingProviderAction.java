/*
 * Acts on the provider lookup for the entered email and picks one of three sign-in paths. For
 * "gmail" it shows a dialog whose OK button starts browser authorization. For any other OAuth
 * provider it launches the sign-in web view for a result. Otherwise it moves to the password page,
 * sets the hint, tutorial link and buttons from the response, and gives the add-account button a
 * submit listener.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.mail.audio.ActivityChecks;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.SignInWebViewActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.network.retrofit.response.ProviderResponse;

import rx.functions.Action1;

public class LandingProviderAction implements Action1 {
    public final LandingActivity landingActivity;

    public LandingProviderAction(LandingActivity landingActivity) {
        this.landingActivity = landingActivity;
    }

    @Override
    public void call(Object o) {
        ProviderResponse response = (ProviderResponse) o;
        // Done before branching, so the email page is usable again whichever path follows,
        // including when no dialog is shown.
        landingActivity.emailLayout.setEnabled(true);
        landingActivity.signInButton.setProgressBar(false);
        if (TextUtils.equals(response.getProvider(), "gmail")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(landingActivity,
                    R.style.MailtimeAlertDialog);
            builder.setMessage(R.string.hint_google_oauth_callback);
            builder.setPositiveButton(android.R.string.ok,
                    new LandingProviderDialogClick(this, response));
            // The dialog is built either way but shown only while the activity is alive; otherwise
            // this response has no visible effect beyond re-enabling the email page.
            if (ActivityChecks.isActivityAlive((Activity) landingActivity))
                builder.show();
        } else if (response.isOAuth()) {
            String authUrl = response.getAuthUrl();
            String provider = response.getProvider();
            String email = response.getEmail();
            String clientId = response.getClientId();
            String redirectUri = response.getRedirectUri();
            Intent intent;
            if (TextUtils.equals(provider, "yahoo")) {
                boolean containsYahooUser = Session.getInstance().containsYahooUser();
                intent = SignInWebViewActivity.createIntent(landingActivity, authUrl, provider, email, clientId, redirectUri);
                // The extra is true only when the session already holds a Yahoo user; other
                // providers get no such extra.
                intent.putExtra("clear_cookies", containsYahooUser);
            } else {
                intent = SignInWebViewActivity.createIntent(landingActivity, authUrl, provider, email, clientId, redirectUri);
            }
            // Request code 5 identifies this sign-in result when it comes back to the activity's
            // onActivityResult.
            landingActivity.startActivityForResult(intent, 5);
        } else {
            // The account type and the provider are kept for the password login that follows.
            landingActivity.accountType = response.getAccountType();
            landingActivity.provider = response.getProvider();
            // The password page shows its own email field, so the address typed on page 0 is
            // copied across before the page switch.
            landingActivity.secondEmailLayout.getEditText().setText(landingActivity.emailLayout.getEditText().getText());
            landingActivity.secondEmailLayout.getEditText().setBackgroundResource(android.R.color.transparent);
            if (!TextUtils.isEmpty(response.getTutorialUrl())) {
                // A missing hint defaults to auth-code wording, and a present hint selects it only
                // when it equals "auth_code". Example: an empty hint gives the auth-code hint and
                // tutorial text, while any other hint such as "x" gives the app-password ones.
                boolean useAuthCode = !TextUtils.isEmpty(response.getHint()) ?
                        TextUtils.equals(response.getHint(), "auth_code") : true;
                landingActivity.passwordLayout.setHint(landingActivity.getString(useAuthCode ?
                        R.string.auth_code : R.string.app_password));
                landingActivity.appPasswordSettingsText.setText(Html.fromHtml(landingActivity.getString(useAuthCode ?
                        R.string.auth_code_tutorial_link_desc :
                        R.string.app_password_tutorial_link_desc)));
                landingActivity.appPasswordSettingsText.setPaintFlags(landingActivity.appPasswordSettingsText.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                landingActivity.appPasswordSettingsText.setOnClickListener(new SettingsLinkClickListener(landingActivity, response.getTutorialUrl()));
                landingActivity.appPasswordSettingsText.setVisibility(View.VISIBLE);
                landingActivity.manualAuthCodeText.setOnClickListener(new LandingToggleClickListener(landingActivity));
                // For QQ the next button is wired to QQ authorization with the tutorial URL, and
                // the password page and add-account mode are switched off instead of showing the
                // password field.
                if (response.getProvider().equalsIgnoreCase("QQ")) {
                    landingActivity.nextButton.setOnClickListener(new QQAuthLaunchClickListener(landingActivity,
                            response.getProvider(), response.getTutorialUrl()));
                    landingActivity.showPasswordPage(false);
                    landingActivity.setAddAccountMode(false);
                } else {
                    // Other providers with a tutorial take the code straight in the password
                    // field, so the next button and the manual-code toggle are hidden.
                    landingActivity.passwordLayout.setVisibility(View.VISIBLE);
                    landingActivity.addAccountButton.setVisibility(View.VISIBLE);
                    landingActivity.nextButton.setVisibility(View.GONE);
                    landingActivity.manualAuthCodeText.setVisibility(View.GONE);
                    // For "163" and "126" the tutorial link is replaced by a setup link whose
                    // click goes to LandingNextClickListener, overriding the
                    // SettingsLinkClickListener set above.
                    if (response.getProvider().equals("163")
                            || response.getProvider().equals("126")) {
                        landingActivity.appPasswordSettingsText.setText(Html.fromHtml(landingActivity.getString(R.string.app_password_setup_link_desc)));
                        landingActivity.appPasswordSettingsText.setPaintFlags(landingActivity.appPasswordSettingsText.getPaintFlags() |
                                Paint.UNDERLINE_TEXT_FLAG);
                        landingActivity.appPasswordSettingsText.setOnClickListener(new LandingNextClickListener(landingActivity, response.getProvider(), response.getTutorialUrl()));
                    }
                }
            } else {
                landingActivity.passwordLayout.setHint(landingActivity.getString(R.string.hint_password));
            }
            landingActivity.animateToPage(1);
            // Posting defers LandingFocusRunnable until the current message, including this method
            // and the start of the page animation, has finished.
            new Handler().post(new LandingFocusRunnable(landingActivity));
            // The listener is given this response's email, account type and provider when it is
            // created.
            landingActivity.addAccountButton.setOnClickListener(new LandingSubmitClickListener(landingActivity, response.getEmail(), response.getAccountType(), response.getProvider()));
            landingActivity.passwordLayout.getEditText().requestFocus();
            ActivityChecks.showKeyboard(landingActivity);
        }
    }
}
