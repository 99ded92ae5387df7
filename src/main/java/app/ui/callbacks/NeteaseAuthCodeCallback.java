/*
 * Result handler for a page script. When the value is usable it stores the auth code, marks it
 * retrieved, sets loginState to 7 and finishes the extraction screen, which returns the code.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

/**
 * Takes the auth code read off the new auth code dialog and finishes with it.
 */
public class NeteaseAuthCodeCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public NeteaseAuthCodeCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object o) {
        String code = (String) o;
        // The value arrives JSON-encoded; "null" or "undefined" means nothing was read.
        if (TextUtils.isEmpty(code) || code.equals("null") || code.equals("undefined")) {
            return;
        }
        // Every double quote is stripped, so a JSON string value loses its surrounding quotes; a
        // value made only of quotes ends up empty and is dropped by the check below.
        code = code.replace("\"", "");
        if (!TextUtils.isEmpty(code)) {
            activity.authCode = code;
            activity.authCodeRetrieved = true;
            // 7 is the code-read state of the activity's loginState.
            activity.loginState = 7;
            NeteaseAuthCodeExtractionActivity.finishExtraction(activity);
        }
    }
}
