/*
 * Opens the settings web view on the given URL when tapped. Unlike the opt-out listener it uses
 * startActivity, so no result comes back to the settings activity.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.SettingsActivity;
import com.pelmezo.android.fullcloud.SettingsWebViewActivity;

public class SettingsWebViewClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final String url;

    public SettingsWebViewClickListener(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(SettingsWebViewActivity.createIntent(activity, url));
    }
}
