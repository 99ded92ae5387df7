// Stand-in for UserVoice's PortalActivity (com.uservoice:uservoice-android-sdk, not served): shows
// the help-desk site given to UserVoice.init in a WebView, and finishes when init was not called.
package com.uservoice.uservoicesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

public class PortalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = UserVoice.getConfig();
        if (config == null) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Only the site is read; unlike UserVoice's own portal, this one ignores the forum id and
        // the show flags.
        String site = config.getSite();
        webView.loadUrl(site.startsWith("http") ? site : "https://" + site);
    }
}
