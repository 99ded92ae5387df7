/*
 * Reads the activity's step fields on every call, so the answer follows whatever step the activity
 * is in at that moment.
 */
package screens;

import com.pelmezo.android.fullcloud.GoogleSetupAppPasswordActivity;

import rx.functions.Func1;

import tracking.Tracker;

/**
 * The app-password set-up's page check. As a stream step it tells whether the current step has
 * run past its allowed time (a failed check); as an HTML handler it logs the captured page.
 */
public class PageCheck implements Func1<Integer, Boolean> {
    public final GoogleSetupAppPasswordActivity activity;

    public PageCheck(GoogleSetupAppPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean call(Integer delay) {
        // A negative currentStep always gives false. Otherwise, elapsed time over stepTimeout
        // gives true; for example, started at 10000, timeout 5000 and now 15001 gives true. The
        // emitted value itself is not read.
        return activity.currentStep >= 0
                && System.currentTimeMillis() - activity.stepStartedAt > activity.stepTimeout;
    }

    public void onHtml(String html) {
        Tracker.log("GAP Html: " + html);
    }
}
