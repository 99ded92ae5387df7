/*
 * Physics-based animation updates drive the size of the composer's voice button: each frame
 * applies the animated value to both axes, so the button scales evenly.
 */
package app.conversation.ui;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

public class ComposerScaleListener implements DynamicAnimation.OnAnimationUpdateListener {

  public final ComposerFragment composer;

  public ComposerScaleListener(ComposerFragment composerFragment) {
    this.composer = composerFragment;
  }

  @Override
  public void onAnimationUpdate(DynamicAnimation animation, float scale, float velocity) {
    composer.voiceButtonView.setScaleX(scale);
    composer.voiceButtonView.setScaleY(scale);
  }
}
