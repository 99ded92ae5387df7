/*
 * Receives the id of a page element from a WebView script, stores it on the activity, and runs a
 * second script that expands that element by clicking its first child. The result of that script
 * goes to a new state callback on the same activity, which continues a chain of script calls.
 */
package app.ui.callbacks;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class ExpandAccountCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public ExpandAccountCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object _elementId) {
        String elementId = (String) _elementId;
        int stage = activity.stage;
        // A missing element comes back as the text null or undefined. A real JSON string has its
        // quotes stripped before use.
        if (!elementId.equals("null") && !elementId.equals("undefined")) {
            elementId = elementId.replace("\"", "");
            if (!TextUtils.isEmpty(elementId)) {
                activity.elementId = elementId;
                // The click runs only when aria-expanded is absent or "false", so an element that
                // is already open is not toggled shut.
                String script = activity.wrapScript(new StringBuilder("if ( !document.getElementById(\"")
                        .append(activity.elementId)
                        .append("\").hasAttribute('aria-expanded') || document.getElementById(\"")
                        .append(activity.elementId)
                        .append("\").getAttribute('aria-expanded') == \"false\")")
                        .append(" document.getElementById(\"")
                        .append(activity.elementId)
                        .append("\").children[0].click();")
                        .toString());
                // evaluateJavascript needs API 19, so on older devices the chain stops here.
                if (Build.VERSION.SDK_INT >= 19) {
                    activity.webView.evaluateJavascript(script, new NeteaseStateCallback(activity));
                    return;
                }
            }
        }
    }
}
