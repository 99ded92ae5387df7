/*
 * beforeTextChanged records where an edit starts and how many characters it replaces, and
 * afterTextChanged then either rolls the field back to lastText or accepts the new text. The
 * ignoreChange flag lets the watcher skip the event that its own rollback triggers. The button
 * checked depends on whether the watched layout is the activity's email layout or its password
 * layout.
 */
package app.ui.callbacks;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;
import com.pelmezo.android.fullcloud.LandingActivity;

/**
 * TextWatcher that enables the sign in or add account button for valid input,
 * and keeps the text unchanged while the button is loading
 */
public class LandingEmailWatcher implements TextWatcher {
    public final LandingActivity landingActivity;
    public final TextInputLayout inputLayout;

    /**
     * Start offset and replaced-character count of the pending edit, saved in beforeTextChanged
     * and used to rebuild the selection on rollback.
     */
    public int selectionStart;
    public int selectionCount;

    /**
     * True only between a rollback's setText and the afterTextChanged that setText triggers
     * synchronously, so that echo is not treated as a user edit.
     */
    public boolean ignoreChange;
    /**
     * The last text accepted while not loading; it is the value restored during loading and starts
     * as the field's initial text.
     */
    public String lastText;
    public int newSelectionStart;
    public int newSelectionEnd;

    public LandingEmailWatcher(LandingActivity landingActivity, TextInputLayout inputLayout) {
        this.landingActivity = landingActivity;
        this.inputLayout = inputLayout;
        ignoreChange = false;
        lastText = inputLayout.getEditText().getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!ignoreChange) {
            selectionStart = start;
            selectionCount = count;
            newSelectionStart = inputLayout.getEditText().getSelectionStart();
            newSelectionEnd = inputLayout.getEditText().getSelectionEnd();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }
        if (((inputLayout == landingActivity.emailLayout
                && landingActivity.signInButton.isLoading())
                || (inputLayout == landingActivity.passwordLayout
                && landingActivity.addAccountButton.isLoading()))) {
            if (!TextUtils.equals(lastText, s.toString())) {
                //If we are loading, and the text was modified, set the text
                //back to the original, and keep the cursor the same
                ignoreChange = true;
                inputLayout.getEditText().setText(lastText);
                newSelectionStart = selectionStart;
                newSelectionEnd = selectionStart + selectionCount;
                // Both ends are clamped to lastText's length so setSelection never gets an offset
                // past the restored text.
                if (newSelectionStart > lastText.length())
                    newSelectionStart = lastText.length();
                if (newSelectionEnd > lastText.length())
                    newSelectionEnd = lastText.length();
                inputLayout.getEditText().setSelection(newSelectionStart, newSelectionEnd);
            }
            return;
        }
        lastText = s.toString();
        if (inputLayout == landingActivity.emailLayout) {
            landingActivity.signInButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches());
        } else if (inputLayout == landingActivity.passwordLayout) {
            landingActivity.addAccountButton.setEnabled(!TextUtils.isEmpty(s));
        }
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }
}
