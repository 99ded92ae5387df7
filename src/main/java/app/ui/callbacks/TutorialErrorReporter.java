/*
 * Error handler that prints the throwable's stack trace and records it through Analytics; the
 * constructor does not keep the activity.
 */
package app.ui.callbacks;

import app.account.callbacks.Analytics;
import com.pelmezo.android.fullcloud.TutorialActivity;

import rx.functions.Action1;

public class TutorialErrorReporter implements Action1 {

    public TutorialErrorReporter(TutorialActivity tutorialActivity) {
    }

    @Override
    public void call(Object o) {
        Throwable error = (Throwable) o;
        error.printStackTrace();
        Analytics.recordException2(error);
    }
}
