/*
 * Turns a WebView script result into a yes/no answer for a check callback. The listener gets false
 * when the script returned null or undefined, and true for any other value.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class AuthStateCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;
    private final NeteaseAuthCodeExtractionActivity.AuthCheckCallback listener;

    public AuthStateCallback(NeteaseAuthCodeExtractionActivity activity, NeteaseAuthCodeExtractionActivity.AuthCheckCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onReceiveValue(Object _value) {
        String value = (String) _value;
        int stage = activity.stage;
        boolean result = !value.equals("null") && !value.equals("undefined");
        listener.onResult(result);
    }
}
