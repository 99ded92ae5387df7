/*
 * Tells the auth-code activity its login status is ready once a page script returns a real value;
 * the strings null, undefined and a quoted none are ignored.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseLoginStatusCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseLoginStatusCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String result = (String) o;

        int state = activity.loginState;

        if (result.equals("null") || result.equals("undefined") || result.equals("\"none\"")) {
            return;
        } else {
            activity.onLoginStatusReady();
        }
    }
}
