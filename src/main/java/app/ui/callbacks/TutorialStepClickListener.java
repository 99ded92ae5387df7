/*
 * Click handler bound to one step value at construction, which it passes to
 * TutorialActivity.onProviderSelected on every click, so each button needs its own instance.
 */
package app.ui.callbacks;

import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;

public class TutorialStepClickListener implements View.OnClickListener {
  public final TutorialActivity activity;
  public final int step;

  public TutorialStepClickListener(TutorialActivity activity, int step) {
    this.activity = activity;
    this.step = step;
  }

  @Override public void onClick(View v) {
    TutorialActivity.onProviderSelected(activity, step);
  }
}
