/*
 * Sets the auth-code activity's login state to 4 when a page script returns, without looking at
 * the returned value.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthStateCallback implements ValueCallback {
    private final QQAuthCodeExtractionActivity activity;

    public QQAuthStateCallback(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String result = (String) o;

        activity.loginState = 4;
    }
}
