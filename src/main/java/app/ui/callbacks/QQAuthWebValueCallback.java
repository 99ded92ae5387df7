/*
 * Maps a page-state number from a WebView script onto the QQ activity. Results "3", "4" and "6"
 * call applyLoginState with 2, 3 and 5, but only while loginState is at least 7. "4" and "6" also
 * clear imapPageChecked, and "3" first stores 2 in loginState. Any other value changes nothing.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthWebValueCallback implements ValueCallback {
    public final QQAuthCodeExtractionActivity qqAuthActivity;

    public QQAuthWebValueCallback(QQAuthCodeExtractionActivity qqAuthActivity) {
        this.qqAuthActivity = qqAuthActivity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String state = (String) value;
        if (state.equals("null") || state.equals("undefined")) {
            return;
        }
        // This matches a numeric script result, which WebView returns unquoted; a JavaScript
        // string "3" would arrive as "\"3\"" and fall through.
        if (state.equals(String.valueOf(3))) {
            if (qqAuthActivity.loginState >= 7) {
                qqAuthActivity.loginState = 2;
                QQAuthCodeExtractionActivity.applyLoginState(qqAuthActivity, 2);
            }
        } else if (state.equals(String.valueOf(4))) {
            if (qqAuthActivity.loginState >= 7) {
                qqAuthActivity.imapPageChecked = false;
                QQAuthCodeExtractionActivity.applyLoginState(qqAuthActivity, 3);
            }
        } else if (state.equals(String.valueOf(6))) {
            if (qqAuthActivity.loginState >= 7) {
                qqAuthActivity.imapPageChecked = false;
                QQAuthCodeExtractionActivity.applyLoginState(qqAuthActivity, 5);
            }
        }
    }
}
