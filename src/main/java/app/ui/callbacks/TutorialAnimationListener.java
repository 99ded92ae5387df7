/*
 * Only onAnimationEnd acts: it starts two 500 ms fades at the same time and hands the end of the
 * progress bar's fade to TutorialAnimationListener2.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.view.View;

import com.pelmezo.android.fullcloud.TutorialActivity;

/**
 * Animation listener, which fades in the completion view and fades out
 * the intro view once the animation has ended
 */
public class TutorialAnimationListener implements Animator.AnimatorListener {
    public final TutorialActivity tutorialActivity;

    public TutorialAnimationListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Alpha is set to 0 before the button becomes visible, so it does not flash at full
        // opacity before fading in.
        tutorialActivity.startButton.setAlpha(0.0f);
        tutorialActivity.startButton.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on the button's reused ViewPropertyAnimator,
        // so an earlier listener does not fire again when this fade ends.
        tutorialActivity.startButton.animate().alpha(1.0f)
                .setDuration(500L)
                .setListener(null);
        tutorialActivity.progressBar.animate().alpha(0.0f)
                .setDuration(500L)
                .setListener(new TutorialAnimationListener2(tutorialActivity));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
