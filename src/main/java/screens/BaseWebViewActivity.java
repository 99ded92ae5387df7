/*
 * Template for web screens: onCreate wires up the view, both clients and the title. Subclasses
 * shape the load through getLayoutId, getExtraHeaders and shouldClearCache, and they react through
 * the three page hooks, which all do nothing by default.
 */
package screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.MailtimeWebView;

import java.util.Map;

import app.ui.callbacks.WebViewActivity;

/**
 * Web screen base: shows the "title" extra, loads the "url" extra with the screen's extra headers,
 * and hands the page events of its web view to onUrlLoading, onPageStarting and onPageLoaded.
 */
public class BaseWebViewActivity extends BaseActivity {
    public MailtimeWebView webView;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId runs before any lookup. A layout that overrides it must still hold web_view
        // as a MailtimeWebView, or the cast fails, while the toolbar may be missing.
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.web_view_toolbar);
        webView = (MailtimeWebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new GapWebViewClient(this));
        webView.setWebChromeClient(new GapWebChromeClient(this));
        // The clearing happens only when a subclass asks for it, and always before the first load.
        if (shouldClearCache()) {
            WebViewActivity.clearWebView(this, webView);
        }
        showTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // With no url extra, or an empty one, the screen loads nothing here.
        if (!TextUtils.isEmpty(url)) {
            Map headers = getExtraHeaders();
            if (headers != null) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    /**
     * Headers sent with the first page request; null sends none.
     */
    public Map getExtraHeaders() {
        return null;
    }

    public boolean shouldClearCache() {
        return false;
    }

    public void showTitle(String title) {
        if (toolbar != null) toolbar.setTitle(title);
    }

    /**
     * Returning true keeps the web view from loading the url itself.
     */
    public boolean onUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarting(WebView view, String url) {
    }

    public void onPageLoaded(WebView view, String url) {
    }
}
