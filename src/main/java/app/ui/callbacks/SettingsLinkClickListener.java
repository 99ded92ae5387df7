/*
 * Click handler on the landing screen that opens the stored URL inside SettingsWebViewActivity,
 * building the intent through that activity's createIntent, instead of sending it to an external
 * browser.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.LandingActivity;
import com.pelmezo.android.fullcloud.SettingsWebViewActivity;

public class SettingsLinkClickListener implements View.OnClickListener {
  public final LandingActivity activity;
  public final String url;

  public SettingsLinkClickListener(LandingActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override public void onClick(View p1) {
    activity.startActivity(SettingsWebViewActivity.createIntent(activity, url));
  }
}
