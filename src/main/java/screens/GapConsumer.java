/*
 * One Action1 type serves two streams, chosen by kind when it is built. The value's type must
 * match its kind, because kind 0 casts it to Pair.
 */
package screens;

import android.util.Pair;
import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.GoogleSetupAppPasswordActivity;

import rx.functions.Action1;

import tracking.Tracker;

/**
 * Main-thread end of the app-password set-up's streams: kind 0 takes an element click reported by
 * the page (a Pair of id and class) and logs it; kind 1 takes the page check's result and, when
 * the check failed, shows the error panel with its retry link (once a step).
 */
public class GapConsumer implements Action1<Object> {
    public final GoogleSetupAppPasswordActivity activity;
    public final int kind;

    public GapConsumer(GoogleSetupAppPasswordActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void call(Object value) {
        // Any kind other than 0 is handled as the check result; a false or null result does
        // nothing.
        if (kind == 0) {
            // The Pair is raw, so first and second are printed through their toString.
            Pair click = (Pair) value;
            Tracker.log("GAP Click: " + click.first + " " + click.second);
        } else if (Boolean.TRUE.equals(value) && activity.lastErrorStep != activity.currentStep) {
            // showError shows a step's error once; the retry link comes with it.
            activity.showError(R.string.item_app_password,
                    R.string.error_message_try_again,
                    R.string.try_signing_in_again_msg);
            // The retry link is made visible together with the error, and only in this branch.
            activity.retryLink.setVisibility(View.VISIBLE);
        }
    }
}
