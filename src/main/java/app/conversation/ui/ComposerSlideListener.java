/*
 * Drives the recording circles and the cancel text from a dynamic animation's value. It scales
 * both circles, slides the text, and hides the warning panel once collapsed at zero.
 */
package app.conversation.ui;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

public class ComposerSlideListener implements DynamicAnimation.OnAnimationUpdateListener {

  public final ComposerFragment mFragment;

  public ComposerSlideListener(ComposerFragment fragment) {
    mFragment = fragment;
  }

  @Override public void onAnimationUpdate(DynamicAnimation animation, float value,
      float velocity) {

    // Out of the out-of-range state the circles are collapsing.
    boolean collapsed = mFragment.recordState != ComposerFragment.RecordState.OUT_OF_RANGE;
    float scale = value > 0 ? value : 0;
    mFragment.innerCircleView.setScaleX(scale);
    mFragment.innerCircleView.setScaleY(scale);
    // The outer circle is five times the inner one, plus one when out of range: a value of 0.5
    // gives 2.5 when collapsed and 3.5 otherwise.
    scale *= 5;
    scale += collapsed ? 0 : 1;
    mFragment.outerCircleView.setScaleX(scale);
    mFragment.outerCircleView.setScaleY(scale);
    // A value of 1 leaves the text in place, and a value of 0 moves it 200 pixels up.
    float translationY = (value - 1) * 200;
    mFragment.countDownCancelText.setTranslationY(translationY);
    if (collapsed && 0 == value) {
      mFragment.recordingWarningPanel.setVisibility(View.GONE);
    }
  }
}
