/*
 * Click handler that logs an "Advanced Configuration" analytics event with no parameters, then
 * opens the activity's custom server dialog. The dialog gets the password field's current text as
 * both of its first two arguments, an empty string third and the stored GeneralError last.
 */
package app.ui.callbacks;

import android.view.View;

import app.account.callbacks.Analytics;
import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.network.retrofit.response.GeneralError;

import java.util.Map;

public class LandingGuideClickListener implements View.OnClickListener {
    public final LandingActivity landingActivity;
    public final GeneralError error;

    public LandingGuideClickListener(LandingActivity landingActivity, GeneralError error) {
        this.landingActivity = landingActivity;
        this.error = error;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEventWithParams(landingActivity, "Advanced Configuration", (Map) null);
        landingActivity.showCustomServerDialog(landingActivity.passwordLayout.getEditText().getText().toString(),
                landingActivity.passwordLayout.getEditText().getText().toString(), "", error);
    }
}
