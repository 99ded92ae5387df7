/*
 * Handles a failed provider request on the landing sign-in screen. It re-enables the email field,
 * stops the button's progress, and turns the HTTP status and the parsed error body into a field
 * error or a dialog. When a body parses, two specific status pairs get their own handling, and
 * anything else shows a generic or offline message with the button disabled. When no body parses,
 * the failure is logged and the button is re-enabled after a retry or offline message.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

import app.account.callbacks.Analytics;
import app.mail.audio.ActivityChecks;
import modules.platform.analytics.common.ChannelUtils;
import rx.functions.Action1;

public class LandingErrorHandler implements Action1 {
  public final LandingActivity activity;

  public LandingErrorHandler(LandingActivity activity) {
    this.activity = activity;
  }

  @Override public void call(Object o) {
    Throwable t = (Throwable)o;
    GeneralError error;
    activity.emailLayout.setEnabled(true);
    activity.signInButton.setProgressBar(false);
    t.getMessage();
    int code = ChannelUtils.getHttpErrorCode(t);
    error = (GeneralError) ChannelUtils.parseHttpErrorBody(t, GeneralError.class);
    if (error != null) {
      int errorCode = error.getStatusCode();
      // The switch tests the HTTP code, while the inner checks test the body's own status code.
      // HTTP 400 with body 40001 or 40002 marks the email invalid, HTTP 404 with body 40401 opens
      // the custom server dialog with empty fields, and any other pair falls through.
      switch (code) {
        case 400:
          if (errorCode == 40001 ||
              errorCode == 40002) {
            activity.emailLayout.setErrorEnabled(true);
            activity.emailLayout.setError(activity.getString(R.string.invalid_email_address));
            activity.signInButton.setEnabled(false);
            return;
          }
          break;
        case 404:
          if (errorCode == 40401) {
            activity.showCustomServerDialog("", "", "", (GeneralError) null);
            return;
          }
          break;
      }
      // An empty body message leaves the field without error text, but the button is still
      // disabled below.
      if (!TextUtils.isEmpty(error.getMessage())) {
        activity.emailLayout.setErrorEnabled(true);
        Analytics.logErrorLog(Log.WARN, t.getLocalizedMessage());
        activity.emailLayout.setError(activity.getString(ActivityChecks.isOffline(activity) ?
            R.string.network_error : R.string.error_message_try_again));
      }
      activity.signInButton.setEnabled(false);
    } else {
      Analytics.logErrorLog(Log.WARN, "cannot handle error when getting provider!");
      // 502, 503 and 504 show the retry message with no offline check and no second log entry;
      // every other code reports offline or retry.
      switch (code) {
        case 502:
        case 503:
        case 504:
          activity.emailLayout.setErrorEnabled(true);
          activity.emailLayout.setError(activity.getString(R.string.error_message_try_again));
          activity.signInButton.setEnabled(true);
          return;
        default:
          activity.emailLayout.setErrorEnabled(true);
          Analytics.logErrorLog(Log.WARN, t.getLocalizedMessage());
          activity.emailLayout.setError(activity.getString(ActivityChecks.isOffline(activity) ?
              R.string.network_error : R.string.error_message_try_again));
          activity.signInButton.setEnabled(true);
      }
    }
  }
}
