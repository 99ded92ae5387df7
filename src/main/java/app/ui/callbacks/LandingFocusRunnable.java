/*
 * Moves focus to LandingActivity's password field and asks the input method manager to show the
 * soft keyboard for it. The activity is held in a final field and used each time run is called.
 */
package app.ui.callbacks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelmezo.android.fullcloud.LandingActivity;

public class LandingFocusRunnable implements Runnable {
    public final LandingActivity activity;

    public LandingFocusRunnable(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.passwordLayout.getEditText().requestFocus();
        EditText passwordEditText = activity.passwordLayout.getEditText();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before the keyboard call so the keyboard targets the focused field.
        // SHOW_IMPLICIT makes this an implicit request that the system may decline.
        imm.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
