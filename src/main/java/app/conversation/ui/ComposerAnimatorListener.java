/*
 * Resets the composer's recording hint to full opacity when its animator is cancelled.
 */
package app.conversation.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelmezo.android.fullcloud.fragment.ComposerFragment;

/**
 * Restores the recording hint once the pulsing animator is cancelled at the end of a recording.
 */
public class ComposerAnimatorListener extends AnimatorListenerAdapter {
    public final ComposerFragment composer;

    public ComposerAnimatorListener(ComposerFragment composer) {
        this.composer = composer;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel can stop the pulse at any alpha, so 1f makes the hint fully visible again.
        composer.recordingHintText.setAlpha(1f);
    }
}
