/*
 * Handles a failed opt-out: it clears the settings loading state, prints the stack trace, logs an
 * "Opt Out Failed" event with no parameters and shows a short retry toast.
 */
package app.ui.callbacks;

import android.widget.Toast;

import app.account.callbacks.Analytics;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.SettingsActivity;

import rx.functions.Action1;

public class OptOutFailureHandler implements Action1<Throwable> {
    private final SettingsActivity activity;

    public OptOutFailureHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable o) {
        Throwable throwable = o;
        SettingsActivity.setLoading(activity, false);
        throwable.printStackTrace();

        Analytics.logEventWithParams(activity, "Opt Out Failed", null);

        Toast.makeText(activity, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
    }
}
