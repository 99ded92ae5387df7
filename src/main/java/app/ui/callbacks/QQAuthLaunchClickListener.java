/*
 * Click handler that builds the auth URL from the stored email and starts
 * QQAuthCodeExtractionActivity for a result. It also passes the provider and the email field's
 * current text. The URL comes from the stored email, while the field text is read at click time,
 * so the two can differ if the field was edited.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

import app.mail.ui.SignInHelper;

public class QQAuthLaunchClickListener implements View.OnClickListener {
  public final String provider;
  public final LandingActivity activity;
  public final String email;

  public QQAuthLaunchClickListener(LandingActivity activity, String email, String provider) {
    this.activity = activity;
    this.email = email;
    this.provider = provider;
  }

  @Override public void onClick(View view) {
    String authUrl = SignInHelper.getAuthUrl(email);
    Intent intent = QQAuthCodeExtractionActivity.createIntent(activity, provider,
        authUrl, activity.emailLayout.getEditText().getText().toString());
    // The landing activity's onActivityResult receives the outcome under request code 9010.
    activity.startActivityForResult(intent, 9010);
  }
}
