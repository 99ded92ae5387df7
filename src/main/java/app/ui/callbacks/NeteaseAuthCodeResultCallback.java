/*
 * Advances the auth-code flow from a page script result. A result of "4" runs a settings-page
 * script that returns a flag mask and turns mail access on, handing its result to
 * NeteaseSettingsFlagsCallback. A result of "5" records state 5 and submits the auth code once the
 * page has loaded, and any other value does nothing.
 */
package app.ui.callbacks;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class NeteaseAuthCodeResultCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseAuthCodeResultCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String result = (String) o;

        int state = activity.loginState;

        if (result.equals("null") || result.equals("undefined")) {
            return;
        }

        // The mask adds 1 when IMAP is off, 2 when POP3 is off, 4 when the auth code group is
        // shown, 8 for the reset tip and 16 for the quota tip; for example, IMAP off with an
        // existing code gives 5. While no auth code is held, an existing code without tips makes
        // the script click add-authcode instead of a switch, and either tip makes it click
        // nothing. Otherwise it switches IMAP on, or POP3 when IMAP is already on.
        if (TextUtils.equals(result, String.valueOf(4))) {
            // reads the IMAP, POP3 and auth code flags and switches IMAP or POP3 on
            String script = activity.wrapScript(new StringBuilder("var iFrameDocument = document.getElementsByClassName(\"frame-main-cont-iframe\")[0].contentDocument; var needToEnableImap = iFrameDocument.getElementById(\"imap-switch\").className == \"switch-btn\"; var needToEnablePop3 = iFrameDocument.getElementById(\"pop3-switch\").className == \"switch-btn\"; var authCodeExists = iFrameDocument.getElementById(\"authcode-mgt-group\").style.display != \"none\"; var authCodeErrorNeedReset = iFrameDocument.getElementById(\"custom-authcode-user-tips\").style.display != \"none\"; var authCodeErrorQuotaFull = iFrameDocument.getElementById(\"full-authcode-tips\").style.display != \"none\"; var flags = 0; if (needToEnableImap) { flags += 1; } if (needToEnablePop3) { flags += 2; } if (authCodeExists) { flags += 4; } if (authCodeErrorNeedReset) { flags += 8; } if (authCodeErrorQuotaFull) { flags += 16; } ")
                    .append(TextUtils.isEmpty(activity.authCode)
                            ? "if (authCodeExists) { if (!authCodeErrorNeedReset && !authCodeErrorQuotaFull) { iFrameDocument.getElementById(\"add-authcode\").click(); } } else "
                            : "")
                    .append("if (needToEnableImap) { iFrameDocument.getElementById(\"imap-switch\").click(); } else if (needToEnablePop3) { iFrameDocument.getElementById(\"pop3-switch\").click(); } return flags; ")
                    .toString());
            // Below API 19 evaluateJavascript is unavailable, and the script is skipped.
            if (Build.VERSION.SDK_INT >= 19) {
                activity.webView.evaluateJavascript(script, new NeteaseSettingsFlagsCallback(activity));
            }
        } else if (TextUtils.equals(result, String.valueOf(5))) {
            activity.loginState = 5;

            // If the page has not loaded yet, only the state changes here.
            if (activity.pageLoaded) {
                activity.submitAuthCode();
            }
        }
    }
}
