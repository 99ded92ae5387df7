/*
 * Handles the string a WebView script returns during auth-code extraction and advances the
 * activity's shared step state. A real value may clear one pending step. When no steps remain, the
 * flow finishes at stage 7; otherwise it is marked as retrying at stage 4, sub-stage 4.
 */
package app.ui.callbacks;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class AuthCodeValueCallback implements ValueCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public AuthCodeValueCallback(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Object _username) {
        String username = (String) _username;
        // evaluateJavascript hands back JSON text, so a missing result arrives as the words null
        // or undefined rather than as a Java null.
        if (!TextUtils.isEmpty(username) && !username.equals("null") && !username.equals("undefined")) {
            // No step is cleared while the flow is unfinished, auto-fill is on and no user name is
            // known yet.
            boolean thanksMessage = !activity.finished && activity.autoFill && TextUtils.isEmpty(activity.userName);
            if (!thanksMessage) {
                // Clear one pending step flag, the lowest bit first
                if (activity.pendingSteps > 0) {
                    // Example: pendingSteps 3 becomes 2, and then 0 on a later call. A value of 4
                    // has neither bit set, so it stays 4.
                    if ((activity.pendingSteps & 1) == 1) {
                        --activity.pendingSteps;
                    } else if ((activity.pendingSteps & 2) == 2) {
                        activity.pendingSteps -= 2;
                    }
                }
            }

            if (activity.pendingSteps == 0) {
                activity.stage = 7;
                NeteaseAuthCodeExtractionActivity.finishExtraction(activity);
            } else {
                activity.retrying = true;
                activity.stage = 4;
                activity.subStage = 4;
            }

            // userName is assigned only after finishExtraction has run, so that call sees the
            // previous name.
            username = username.replace("\"", "");
            if(!TextUtils.isEmpty(username)) {
                activity.userName = username;
            }
        }
    }
}
