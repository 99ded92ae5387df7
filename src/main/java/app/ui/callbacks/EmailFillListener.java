/*
 * On a true check result, runs a script in the activity's WebView that fills the page's first
 * element named email with the part of the activity's email before the @ sign. A false result does
 * nothing.
 */
package app.ui.callbacks;

import android.os.Build;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class EmailFillListener implements NeteaseAuthCodeExtractionActivity.AuthCheckCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public EmailFillListener(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // split keeps the text before the first @, or the whole email if it has no @.
            String username = activity.email.split("@")[0];
            String script = activity.wrapScript(new StringBuilder("document.getElementsByName(\"email\")[0].value = \"")
                    .append(username)
                    .append("\";")
                    .toString());
            // evaluateJavascript exists only from API 19, so older devices skip the fill. The
            // script's result is not used.
            if (Build.VERSION.SDK_INT >= 19) {
                activity.webView.evaluateJavascript(script, null);
                return;
            }
        }
    }
}
