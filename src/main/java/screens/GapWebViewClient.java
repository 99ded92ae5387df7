/*
 * Forwards three WebViewClient callbacks to the activity's hooks unchanged, so subclasses of
 * BaseWebViewActivity handle navigation and page loads without their own client.
 */
package screens;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a web view's page events to its BaseWebViewActivity.
 */
public class GapWebViewClient extends WebViewClient {
    public final BaseWebViewActivity activity;

    public GapWebViewClient(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The activity's answer decides; its default of false lets the web view load the url
        // itself.
        return activity.onUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.onPageStarting(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.onPageLoaded(view, url);
    }
}
