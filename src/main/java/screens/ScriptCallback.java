/*
 * Every value, null included, is logged through Tracker.log with a fixed "GAP Script result: "
 * prefix.
 */
package screens;

import android.webkit.ValueCallback;

import com.pelmezo.android.fullcloud.GoogleSetupAppPasswordActivity;

import tracking.Tracker;

/**
 * Logs what a page script of the app-password set-up returned. The int is the shrinker's index of
 * the merged callback; it is kept and not read.
 */
public class ScriptCallback implements ValueCallback<String> {
    public final GoogleSetupAppPasswordActivity activity;
    public final int id;

    public ScriptCallback(GoogleSetupAppPasswordActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onReceiveValue(String value) {
        // Concatenation turns a null result into the text null, so nothing is thrown here.
        Tracker.log("GAP Script result: " + value);
    }
}
