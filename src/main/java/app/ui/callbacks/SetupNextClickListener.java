/*
 * Hides the next button and loads emailLoginAddr in the WebView; from then on, page loads and the
 * poll drive the flow.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.QQAuthCodeExtractionActivity;

/**
 * The first page is the tutorial: the button leaves it for QQ Mail's login page.
 */
public class SetupNextClickListener implements View.OnClickListener {
    public final QQAuthCodeExtractionActivity activity;

    public SetupNextClickListener(QQAuthCodeExtractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nextButton.setVisibility(View.GONE);
        activity.webView.loadUrl(activity.emailLoginAddr);
    }
}
