/*
 * Reads the onClick attribute of the second child of div_imap_smtp in the mainFrame document and
 * passes it to QQAuthClickCheckCallback. If the earlier script reported "null" or "undefined", it
 * only clears imapPageChecked and runs no script.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthSecurityCallback implements ValueCallback {
    public final QQAuthCodeExtractionActivity qqAuthActivity;

    public QQAuthSecurityCallback(QQAuthCodeExtractionActivity qqAuthActivity) {
        this.qqAuthActivity = qqAuthActivity;
    }

    @Override
    public void onReceiveValue(Object s) {
        String state = (String) s;
        if (state.equals("null") || state.equals("undefined")) {
            qqAuthActivity.imapPageChecked = false;
            return;
        }
        String securitydialog = "javascript:(function() { return document.mainFrame.document.getElementById(\"div_imap_smtp\").children[1].getAttribute('onClick'); })();";
        qqAuthActivity.webView.evaluateJavascript(securitydialog,
                new QQAuthClickCheckCallback(this));
    }
}
