package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SettingsActivity;

import rx.functions.Action1;

/**
 * After a successful opt-out, logs the user out and clears the loading state.
 */
public class OptOutSuccessHandler implements Action1<Object> {
    private final SettingsActivity.OptOutDialogListener.ConfirmListener listener;

    public OptOutSuccessHandler(SettingsActivity.OptOutDialogListener.ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Object o) {
        SettingsActivity.logOut(listener.owner.activity);
        SettingsActivity.setLoading(listener.owner.activity, false);
    }
}
