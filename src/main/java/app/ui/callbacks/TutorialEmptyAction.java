/*
 * Argument-free action with an empty body; the activity passed in is not kept.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;

import rx.functions.Action0;

public class TutorialEmptyAction implements Action0 {

    public TutorialEmptyAction(TutorialActivity tutorialActivity) {
    }

    @Override
    public void call() {
    }
}
