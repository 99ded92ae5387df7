/*
 * Opens the settings web view for the opt-out URL, passing the opt-out string resource and a
 * control_type extra of 2. It waits for the result under request code 9000.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.SettingsActivity;
import com.pelmezo.android.fullcloud.SettingsWebViewActivity;

public class OptOutClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final String url;

    public OptOutClickListener(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(
                SettingsWebViewActivity.createControlIntent(
                        activity,
                        url,
                        R.string.opt_out).putExtra("control_type", 2),
                9000);
    }
}
