/*
 * Check callback for the auth-code extraction screen: a true result calls the activity's static
 * submitEmail, and a false result does nothing.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.NeteaseAuthCodeExtractionActivity;

public class AuthCheckResultListener implements NeteaseAuthCodeExtractionActivity.AuthCheckCallback {
    private final NeteaseAuthCodeExtractionActivity activity;

    public AuthCheckResultListener(NeteaseAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            NeteaseAuthCodeExtractionActivity.submitEmail(activity);
        }
    }
}
