/*
 * Error handler that prints the received throwable's stack trace to standard error; the
 * constructor does not keep the activity.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.TutorialActivity;

import rx.functions.Action1;

public class TutorialErrorAction implements Action1 {

    public TutorialErrorAction(TutorialActivity tutorialActivity) {
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        error.getMessage();
        error.printStackTrace();
    }
}
