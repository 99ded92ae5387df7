/*
 * Installed by BaseWebViewActivity. It keeps the activity but overrides nothing, so
 * WebChromeClient's default behaviour applies.
 */
package screens;

import android.webkit.WebChromeClient;

/**
 * The chrome client of a BaseWebViewActivity's web view.
 */
public class GapWebChromeClient extends WebChromeClient {
    public final BaseWebViewActivity activity;

    public GapWebChromeClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }
}
