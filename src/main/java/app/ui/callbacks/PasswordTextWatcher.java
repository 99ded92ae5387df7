/*
 * Watches a dialog's password field and sets its positive button after each edit.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import com.pelmezo.android.fullcloud.MainActivity;

/**
 * Enables the password dialog's positive button only while the password field holds text.
 */
public class PasswordTextWatcher implements TextWatcher {
    private final AlertDialog dialog;

    public PasswordTextWatcher(MainActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, so clearing the field disables the button again. The dialog has
        // to be shown already, or getButton gives null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
    }
}
