/*
 * Starts the web auth-code screen for a result when the landing page's next button is tapped. It
 * passes the start URL, a login URL derived from the email, the currently typed email and a type
 * code.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import app.mail.ui.SignInHelper;

import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class LandingNextClickListener implements View.OnClickListener {
    private final LandingActivity activity;
    private final String email;
    private final String url;

    public LandingNextClickListener(LandingActivity activity, String email, String url) {
        this.activity = activity;
        this.email = email;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // The login URL and the type come from the email given at construction, while the email
        // extra below carries whatever is in the email field at tap time.
        String webLoginUrl = SignInHelper.getAuthUrl(email);

        String initialUrl = url;
        String inputEmail = activity.emailLayout.getEditText().getText().toString();
        int type = NeteaseAuthCodeExtractionActivity.getType(email);

        // pop up webview
        Intent intent = new Intent(activity, NeteaseAuthCodeExtractionActivity.class);

        intent.putExtra("url", initialUrl);
        intent.putExtra("email_login_addr", webLoginUrl);
        intent.putExtra("com.pelmezo.android.extra.email", inputEmail);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 9011);
    }
}
