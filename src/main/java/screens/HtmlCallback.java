/*
 * Adapts a String ValueCallback to PageCheck.onHtml and passes the script's result through
 * unchanged.
 */
package screens;

import android.webkit.ValueCallback;

/**
 * Hands the HTML that a page script returned to the page check.
 */
public class HtmlCallback implements ValueCallback<String> {
    public final PageCheck handler;

    public HtmlCallback(PageCheck handler) {
        this.handler = handler;
    }

    @Override
    public void onReceiveValue(String html) {
        handler.onHtml(html);
    }
}
