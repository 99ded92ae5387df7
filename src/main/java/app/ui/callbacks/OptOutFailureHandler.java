package app.ui.callbacks;

import android.widget.Toast;

import app.account.callbacks.Analytics;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.SettingsActivity;

import rx.functions.Action1;

/**
 * On opt-out failure, clears loading, logs an analytics event and asks the user to retry.
 */
public class OptOutFailureHandler implements Action1<Object> {
    private final SettingsActivity.OptOutDialogListener.ConfirmListener listener;

    public OptOutFailureHandler(SettingsActivity.OptOutDialogListener.ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        Throwable throwable = (Throwable) o;
        SettingsActivity.setLoading(listener.owner.activity, false);
        throwable.printStackTrace();

        Analytics.logEventWithParams(listener.owner.activity, "Opt Out Failed", null);

        Toast.makeText(listener.owner.activity, R.string.error_message_try_again, Toast.LENGTH_SHORT).show();
    }
}
