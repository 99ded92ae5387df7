/*
 * Reacts to a page script result on the auth-code web view. Once the page reports a usable state,
 * it runs a script inside the settings iframe that, on the first pass only, reads the auth code
 * and fills the device field; on every pass it confirms the new auth code dialog. The result goes
 * to NeteaseAuthCodeCallback.
 */
package app.ui.callbacks;

import android.os.Build;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseAuthCodeFetchCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseAuthCodeFetchCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String stateString = (String) o;

        int state = activity.loginState;

        // evaluateJavascript delivers JSON text, so a JavaScript string arrives quoted; the
        // strings null, undefined and a quoted none mean the page is not ready, and nothing runs.
        if (stateString.equals("null")
                || stateString.equals("undefined")
                || stateString.equals("\"none\"")) {
            return;
        } else {
            // reads the new auth code unless it was read before, then confirms the dialog
            boolean readAuthCode = !activity.authCodeRetrieved;
            String script = activity.wrapScript(new StringBuilder("var iFrameDocument = document.getElementsByClassName(\"frame-main-cont-iframe\")[0].contentDocument; ")
                    .append(readAuthCode
                            ? "var authCode = iFrameDocument.getElementById(\"authcode-text\").innerText; iFrameDocument.getElementById(\"ipt-device-val\").value = \"\u624b\u673a\u5ba2\u6237\u7aef\"; "
                            : "").append("iFrameDocument.getElementById(\"new-authcode-dialog-mainBtn\").click(); ")
                    .append(readAuthCode ? "return authCode; " : "").toString());
            // evaluateJavascript exists only from API 19, so on older devices the script is built
            // but never run.
            if (Build.VERSION.SDK_INT >= 19) {
                activity.webView.evaluateJavascript(script, new NeteaseAuthCodeCallback(activity));
            }
        }
    }
}
