/*
 * Click handler that calls TutorialActivity.onProviderSelected with the fixed value 9, just as
 * TutorialStepClickListener passes its stored step.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;

public class TutorialNextClickListener implements View.OnClickListener {
  public final TutorialActivity activity;

  public TutorialNextClickListener(TutorialActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    TutorialActivity.onProviderSelected(activity, 9);
  }
}
