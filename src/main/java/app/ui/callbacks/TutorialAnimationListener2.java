/*
 * Animator listener that hides the tutorial's progress bar when the animation ends. The adapter
 * gives the other callbacks empty bodies, and the end callback also fires after a cancel.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;

public class TutorialAnimationListener2 extends AnimatorListenerAdapter {
  public final TutorialActivity activity;

  public TutorialAnimationListener2(TutorialActivity activity) {
    this.activity = activity;
  }
  @Override public void onAnimationEnd(Animator animation) {
    activity.progressBar.setVisibility(View.GONE);
  }
}
