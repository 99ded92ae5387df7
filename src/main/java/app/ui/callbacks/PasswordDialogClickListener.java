/*
 * Reads the password typed into the dialog's password field and starts a login with it, reusing
 * the email, account type and provider captured when the dialog was built.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;

public class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final View view;
    private final String email;
    private final String accountType;
    private final String provider;

    public PasswordDialogClickListener(MainActivity activity, View view, String email, String accountType, String provider) {
        this.activity = activity;
        this.view = view;
        this.email = email;
        this.accountType = accountType;
        this.provider = provider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored view must be the dialog's layout that contains password_input. The which
        // argument is ignored, so any button this listener is attached to starts the login.
        EditText passwordInput = (EditText) view.findViewById(R.id.password_input);
        String password = passwordInput.getText().toString();
        MainActivity.loginWithSelene(activity, email, password, accountType, provider);
    }
}
