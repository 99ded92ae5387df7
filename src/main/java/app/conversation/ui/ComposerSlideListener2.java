/*
 * End listener for a physics-based animation that does nothing when the animation finishes or is
 * canceled; it does not store the fragment passed to the constructor.
 */
package app.conversation.ui;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

public class ComposerSlideListener2 implements DynamicAnimation.OnAnimationEndListener {
  public ComposerSlideListener2(ComposerFragment composerFragment) {}

  @Override
  public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
    // Nothing to do when the animation ends.
  }
}
