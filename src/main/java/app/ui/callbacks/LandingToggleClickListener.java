/*
 * Click handler that flips the landing screen's mode: add-account mode is turned on when the
 * password field is not shown, and turned off when it is.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.LandingActivity;

public class LandingToggleClickListener implements View.OnClickListener {
  public final LandingActivity activity;

  public LandingToggleClickListener(LandingActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    boolean addAccount = !activity.passwordLayout.isShown();
    activity.setAddAccountMode(addAccount);
  }
}
