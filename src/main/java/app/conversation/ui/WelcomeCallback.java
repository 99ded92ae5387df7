/*
 * Ignores the fragment passed in and only logs, at debug level, the register request's success or
 * its error message.
 */
package app.conversation.ui;

import android.util.Log;

import app.sync.request.Callback;

public class WelcomeCallback implements Callback<Object> {

  public WelcomeCallback(LoginFragment fragment) {
  }

  @Override public void onSuccess(Object result) {
    Log.d("robin", "welcome success!");
  }

  @Override public void onError(Exception exception) {
    Log.d("robin", "welcome error!" + exception.getLocalizedMessage());
  }
}
