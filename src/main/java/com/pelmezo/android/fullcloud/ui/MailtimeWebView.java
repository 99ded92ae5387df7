/*
 * WebView that applies a fixed set of settings on construction and notifies an
 * OnReachBottomListener whenever a scroll leaves the view within 5 pixels of the bottom of its
 * content.
 */
package com.pelmezo.android.fullcloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MailtimeWebView extends WebView {
    public OnReachBottomListener listener;

    /**
     * When set before applySettings, pages are laid out as on a desktop browser.
     */
    public boolean desktopMode;

    public MailtimeWebView(Context context) {
        super(context);
        applySettings();
    }

    public MailtimeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySettings();
    }

    public MailtimeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySettings();
    }

    public void applySettings() {
        WebSettings settings = getSettings();
        // The constructors call this while desktopMode is still false, so the desktop settings
        // apply only if applySettings is called again after setting the field.
        if (desktopMode) {
            settings.setLoadWithOverviewMode(true);
            // Removes "Mobile" and swaps "Android" for "X11" in the user agent string.
            settings.setUserAgentString(settings.getUserAgentString().replace("Mobile", "").replace("Android", "X11"));
        }
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);
        settings.setDefaultFontSize(16);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        float webcontent = getContentHeight();// HTML文件本身的高度
        int webnow = getMeasuredHeight(); // WebView控件的高度
        // Content height is scaled to view pixels before the check, e.g. content 1000 at scale 1.5
        // gives 1500, and with a view of 800 and scrollY 696 the gap is 4, so the listener fires;
        // it fires again on each scroll while the gap stays under 5.
        if ((int) Math.floor(getScale() * webcontent) - (getScrollY() + webnow) < 5) {
            if (listener != null) {
                listener.onReachBottom();
            }
        }
        // The listener runs before the base class handles the scroll.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setListener(OnReachBottomListener listener) {
        this.listener = listener;
    }

    public interface OnReachBottomListener {
        void onReachBottom();
    }
}
