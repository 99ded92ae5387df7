/*
 * Dialog button handler that opens the settings web view for the stored email address; the button
 * index is not consulted, so any button it is attached to behaves the same.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.SettingsWebViewActivity;

public class LandingSettingsClickListener implements DialogInterface.OnClickListener {
    public final LandingActivity landingActivity;
    public final String email;

    public LandingSettingsClickListener(LandingActivity landingActivity, String email) {
        this.landingActivity = landingActivity;
        this.email = email;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        landingActivity.startActivity(SettingsWebViewActivity.createIntent(landingActivity, email));
    }
}
