/*
 * Sets the auth-code activity's login state to 8 whenever a page script returns, regardless of the
 * returned value or the previous state.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseStateCallback2 implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseStateCallback2(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String loginState = (String) o;

        int state = activity.loginState;

        activity.loginState = 8;
    }
}
