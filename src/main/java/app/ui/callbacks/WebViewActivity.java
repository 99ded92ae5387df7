/*
 * Base activity that hosts a MailtimeWebView loading the "url" intent extra, with an optional
 * toolbar whose back arrow finishes the activity, a tinted status bar, and a network error view
 * with a retry button. Its WebViewClient forwards page start, finish, visible commit and URL
 * loading to methods that subclasses implement or override. Any load error swaps the web view for
 * the error view. Subclasses choose the layout and whether cache and cookies are cleared before
 * the first load, and Back walks the web history before leaving.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.MailtimeWebView;

import app.mail.audio.ActivityChecks;

public abstract class WebViewActivity extends FragmentActivity implements MailtimeWebView.OnReachBottomListener {
  public View networkErrorView;
  public MailtimeWebView webView;
  public Toolbar toolbar;

  /**
   * Wipes the cache, the back history and all cookies. API 22 and later remove cookies and flush
   * them to storage; older versions do the same inside a CookieSyncManager sync.
   */
  public static void clearWebView(Context context, MailtimeWebView webview) {
    webview.clearCache(true);
    webview.clearHistory();
    if(android.os.Build.VERSION.SDK_INT >= 22) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      CookieManager cookieManager=CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  /**
   * Subclasses receive bottom-of-page events only by overriding this empty default.
   */
  @Override public void onReachBottom() { }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the lookups below. It must contain web_view,
    // network_error_view and network_error_retry, which are used without null checks, while the
    // toolbar is optional.
    setContentView(getLayoutId());
    Intent i = getIntent();
    MailtimeWebView webView = (MailtimeWebView) findViewById(R.id.web_view);
    networkErrorView = findViewById(R.id.network_error_view);
    toolbar = (Toolbar) findViewById(R.id.web_view_toolbar);
    if (toolbar != null) {
      toolbar.setTitleTextColor(getResources().getColor(R.color.white));
      toolbar.setNavigationIcon(R.drawable.arrow_back_white);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
    }
    // Setting the status bar color needs API 21, so older versions keep the default color; the
    // blue is darkened before use.
    if (Build.VERSION.SDK_INT >= 21) {
      int color = getResources().getColor(R.color.mailtime_blue);
      color = ActivityChecks.darkenColor(color);
      getWindow().setStatusBarColor(color);
    }

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewActivity.this.handlePageStarted(view, url, favicon);
      }

      public void onPageFinished(WebView view, String url) {
        WebViewActivity.this.handlePageFinished(view, url);
      }

      public void onPageCommitVisible(WebView view, String url) {
        WebViewActivity.this.handlePageCommitVisible(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return WebViewActivity.this.handleUrlLoading(view, url);
      }

      // Every error this callback receives shows the error view; failingUrl is passed on, but
      // showNetworkError does not read it.
      @Override public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        WebViewActivity.this.showNetworkError(failingUrl);
      }
    });

    webView.setListener(this);
    String url = i.getStringExtra("url");
    // Clearing runs before loadUrl so the first request goes out without old cookies or cache.
    if (shouldClearCacheOnCreate()) {
      clearWebView(this, webView);
    }
    webView.loadUrl(url);
    // The field is assigned only after loading starts; the client and the retry lambda use the
    // local variable and the captured url.
    this.webView = webView;
    // Retry reloads the original url and, 1000 ms later whether or not the load succeeded, hides
    // the error view and shows the web view. A new error swaps them back again.
    networkErrorView.findViewById(R.id.network_error_retry).setOnClickListener((view -> {
      webView.loadUrl(url);
      webView.postDelayed((() -> {
        networkErrorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }), 1000);
    }));
  }

  @Override public void onPause() {
    super.onPause();
    // The web view's onPause is called through reflection, so the page is paused together with the
    // activity; any failure of the call is ignored.
    try {
      Class.forName("android.webkit.WebView")
          .getMethod("onPause", (Class[]) null)
          .invoke(webView, (Object[]) null);
    } catch (Exception ignored) {
    }
  }

  @Override public void onResume() {
    super.onResume();
    try {
      // This mirrors onPause and resumes the page; any reflection failure is ignored.
      Class.forName("android.webkit.WebView")
          .getMethod("onResume", (Class[]) null)
          .invoke(webView, (Object[]) null);
    } catch (Exception ignored) {
    }
  }

  public void showNetworkError(String failingUrl) {
    webView.setVisibility(View.GONE);
    networkErrorView.setVisibility(View.VISIBLE);
  }

  // Invoked if the activity may need to clear the cookies or cache at this point.
  public boolean shouldClearCacheOnCreate() {
    return false;
  }

  // Invoked at start of onCreate, to set the layout id. Defaults to the
  // web view layout id, but can be overridden at the time of subclassing.
  public int getLayoutId() {
    return R.layout.activity_web_view;
  }

  public abstract void handlePageFinished(WebView view, String url);

  public void handlePageCommitVisible(WebView view, String url) { }

  public boolean handleUrlLoading(WebView view, String url) {
    return false;
  }

  public abstract void handlePageStarted(WebView view, String url, Bitmap favicon);

  @Override public void onBackPressed() {
    // Back first goes back in the page's history and leaves the activity only when no earlier page
    // remains.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Removes cookies the same way clearWebView does, but leaves the cache and history alone; it
   * uses only the context passed in.
   */
  public void clearCookies(Context context) {
    if(android.os.Build.VERSION.SDK_INT >= 22) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      CookieManager cookieManager=CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  public void setToolbarTitle(String title) {
    // Without a toolbar in the layout, setting the title does nothing.
    if (toolbar != null) {
      toolbar.setTitle(title);
    }
  }
}
