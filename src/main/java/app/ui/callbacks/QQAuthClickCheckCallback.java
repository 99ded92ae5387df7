/*
 * Inspects the onclick value that QQAuthSecurityCallback read from the second child of
 * div_imap_smtp. WebView returns it JSON-encoded, so a string arrives in quotes and a missing
 * value as "null". A "null" or "undefined" result clears imapPageChecked. An empty value or one
 * starting with a quoted closeSecurityDialog also clears it and sets loginState 6, and anything
 * else sets loginState 7, clicks that child and refreshes the next button.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

public class QQAuthClickCheckCallback implements ValueCallback {
    public final QQAuthSecurityCallback callback;

    public QQAuthClickCheckCallback(QQAuthSecurityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        String onClickValue = (String) value;
        if (onClickValue.equals("null") || onClickValue.equals("undefined")) {
            callback.qqAuthActivity.imapPageChecked = false;
            return;
        }
        boolean defaultEnabled = TextUtils.isEmpty(onClickValue)
                || onClickValue.startsWith("\"closeSecurityDialog");
        if (!defaultEnabled) {
            callback.qqAuthActivity.loginState = 7;
            //Enable smtp
            callback.qqAuthActivity.webView.evaluateJavascript("document.mainFrame.document" +
                            ".getElementById(\"div_imap_smtp\").children[1].click()",
                    null);
            callback.qqAuthActivity.updateNextButton();
        } else {
            callback.qqAuthActivity.imapPageChecked = false;
            callback.qqAuthActivity.loginState = 6;
        }
    }
}
