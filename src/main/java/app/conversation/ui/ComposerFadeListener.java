/*
 * Fades the composer's recording hint as a float animation runs, and skips the fade while the
 * composer is out of range or counting down.
 */
package app.conversation.ui;

import android.animation.ValueAnimator;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

public class ComposerFadeListener implements ValueAnimator.AnimatorUpdateListener {

    public final ComposerFragment composer;

    public ComposerFadeListener(ComposerFragment composerFragment) {
        this.composer = composerFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();

        // wrap into the (0, 2] range
        float transitionPart = 5 * value;
        while (transitionPart > 2) {
            transitionPart -= 2;
        }

        if (transitionPart > 1) {
        } else {
        }

        // Opacity falls as the animated value rises: 0.25 gives alpha 0.75, and 1 gives a fully
        // transparent hint.
        float alpha = 1 - value;

        if(!composer.isOutOfRange && !composer.isCountingDown){
            composer.recordingHintText.setAlpha(alpha);
        }
    }
}
