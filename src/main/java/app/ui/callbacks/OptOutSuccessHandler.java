/*
 * Handles a successful opt-out by logging out of the settings activity and then clearing its
 * loading state; the emitted value is ignored.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.SettingsActivity;

import rx.functions.Action1;

public class OptOutSuccessHandler implements Action1<Object> {
    private final SettingsActivity activity;

    public OptOutSuccessHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object o) {
        SettingsActivity.logOut(activity);
        SettingsActivity.setLoading(activity, false);
    }
}
