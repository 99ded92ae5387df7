/*
 * Continues a WebView script exchange. A "null" or "undefined" result clears imapPageChecked and
 * stops here. Otherwise a script clicks the first anchor inside popneedpwd whose onclick mentions
 * openSecurityDialog, and QQAuthScriptCallback then advances the login state whatever that script
 * returns.
 */
package app.ui.callbacks;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

public class QQAuthPopupCallback implements ValueCallback {
    public final QQAuthCodeExtractionActivity qqAuthActivity;

    public QQAuthPopupCallback(QQAuthCodeExtractionActivity qqAuthActivity) {
        this.qqAuthActivity = qqAuthActivity;
    }

    @Override
    public void onReceiveValue(Object value) {
        String state = (String) value;
        if (state.equals("null") || state.equals("undefined")) {
            qqAuthActivity.imapPageChecked = false;
            return;
        }
        // The function returns nothing, so its callback receives "null" whether or not an anchor
        // matched.
        String popdialog = "javascript:( function() { var anchors = document.mainFrame.document.getElementById(\"popneedpwd\").getElementsByTagName(\"a\");"
                + " for (var i = 0; i < anchors.length; i++) { var clickEvent = anchors[i].getAttribute('onclick');"
                + " if (clickEvent != null &&clickEvent != undefined && clickEvent.includes(\"openSecurityDialog\")) { anchors[i].click(); break; } } } )();";
        qqAuthActivity.webView.evaluateJavascript(popdialog,
                new QQAuthScriptCallback(this));
    }
}
