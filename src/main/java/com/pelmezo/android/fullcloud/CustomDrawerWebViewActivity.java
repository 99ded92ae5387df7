package com.pelmezo.android.fullcloud;

import tracking.Tracker;

import i18n.Languages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelmezo.android.fullcloud.library.Session;

import java.util.HashMap;
import java.util.Map;

import screens.BaseWebViewActivity;

/**
 * Web view screen whose title, target address and request headers come from intent extras.
 */
public class CustomDrawerWebViewActivity extends BaseWebViewActivity
{
    public boolean clearCache = false;

    /**
     * Builds the launch intent; isExternal decides whether account headers are sent with the page
     * request.
     */
    public static Intent createIntent(Context context, String title, String url, boolean isExternal) {
        Intent intent = new Intent(context, CustomDrawerWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("external_url", isExternal);
        return intent;
    }

    @Override
    public final Map getExtraHeaders()
    {
        // External pages get no extra headers, so the user's email never goes to a third-party
        // site.
        boolean isExternalUrl = getIntent().getBooleanExtra("external_url", false);
        if (isExternalUrl) return null;
        Map<String, String> headers = new HashMap<>();
        // This assumes a signed-in user; with no current user this line fails before any page
        // loads.
        headers.put("email", Session.getInstance().getCurrentUser().getEmail());
        // Country of the first system locale, for example "US" for en-US; it may be empty when the
        // locale has no region.
        headers.put("region", LocaleList.getDefault().get(0).getCountry());
        headers.put("language", Languages.current());
        return headers;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because the base class may ask shouldClearCache while it
        // sets up the web view.
        clearCache = getIntent().getBooleanExtra("clear_cache", false);
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String analytics = getIntent().getStringExtra("event");
        showTitle(title);
        // The "event" extra is optional; nothing is logged when it is missing or empty.
        if (!TextUtils.isEmpty(analytics)) Tracker.track(this, analytics);
    }

    @Override
    public final boolean shouldClearCache() {
        return clearCache;
    }

    @Override
    public final void onPageLoaded(WebView view, String url) {

    }

    @Override
    public final void onPageStarting(WebView view, String url) {

    }
}
