package com.pelmezo.android;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Creates a webview for use in other parts of the app than logging in
 * @see com.pelmezo.android.MailTimeWebViewActivity
 */
public class SettingsWebViewActivity extends MailTimeWebViewActivity {

    /**
     * Provides a standard way of getting an intent to start this activity
     * @param context The calling context
     * @param url A url to go to
     * @return A launchable intent for this activity
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, SettingsWebViewActivity.class);
        // The "url" extra is the key this activity's base class reads as the page to load.
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Gets a new WebViewClient, implemented to set the title
     * @return A new WebViewClient
     */
    @Override
    protected WebViewClient getWebViewClient() {
        // Each finished page sets the toolbar title to that page's HTML title, so navigating
        // inside the view updates it.
        return new WebViewClient() {
            /**
             * When the page is finished, set the toolbar title
             * @param view The webview to get the title
             * @param url The url of the page finished
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                setToolBarTitle(title);
            }
        };
    }
}
