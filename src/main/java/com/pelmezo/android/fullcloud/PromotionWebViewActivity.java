/*
 * Builds the intent that opens the promotions page for one account and, each time a page finishes
 * loading, shows that page's title in the toolbar.
 */
package com.pelmezo.android.fullcloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import app.sync.request.BaseRequest;
import app.ui.callbacks.WebViewActivity;

/**
 * The promotions page of the app service for one account, in the given language; opened from the
 * drawer and from settings.
 */
public class PromotionWebViewActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String email, String lang) {
        Intent intent = new Intent(context, PromotionWebViewActivity.class);
        // Email and language are URL-encoded, so characters such as + or & can't break the query
        // string. The whole URL then goes through BaseRequest.pointHost and travels in the "url"
        // extra.
        intent.putExtra("url", BaseRequest.pointHost("https://service.backend.example/promotion?email="
                + Uri.encode(email) + "&lang=" + Uri.encode(lang)));
        return intent;
    }

    @Override
    public void handlePageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void handlePageFinished(WebView view, String url) {
        // The title follows the loaded document, so it changes with every page the view finishes.
        setToolbarTitle(view.getTitle());
    }
}
