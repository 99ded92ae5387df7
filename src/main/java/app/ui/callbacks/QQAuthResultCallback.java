/*
 * Ends QQ code extraction: a script result of exactly "true" sets codeRequested, loginState
 * becomes 10 on both branches, and the activity is then finished with the auth code.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthResultCallback implements ValueCallback {
    public final QQAuthCodeExtractionActivity qqAuthActivity;

    public QQAuthResultCallback(QQAuthCodeExtractionActivity qqAuthActivity) {
        this.qqAuthActivity = qqAuthActivity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String s = (String) value;
        // WebView reports a boolean unquoted, so a JavaScript true matches here, but the string
        // "true" arrives with quotes and does not.
        if (!TextUtils.isEmpty(s) && TextUtils.equals("true", s)) {
            qqAuthActivity.codeRequested = true;
            qqAuthActivity.loginState = 10;
        } else {
            qqAuthActivity.loginState = 10;
        }
        QQAuthCodeExtractionActivity.finishWithAuthCode(qqAuthActivity);
    }
}
