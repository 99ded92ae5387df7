/*
 * Callback for the welcome request that only writes a debug log line on success or on failure. The
 * activity passed to the constructor is not kept, and the result object is ignored.
 */
package app.ui.callbacks;

import android.util.Log;

import app.sync.request.Callback;

import com.pelmezo.android.fullcloud.SignInWebViewActivity;

public class SignInWelcomeCallback implements Callback<Object> {
    public SignInWelcomeCallback(SignInWebViewActivity activity) {
    }

    @Override
    public void onError(Exception exception) {
        Log.d("jdoe", "welcome error!" + exception.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Object o) {
        Log.d("jdoe", "welcome success!");
    }
}
