/*
 * Wraps a server login form view, giving its username, password, host and port inputs as strings
 * and checking that each is filled in. The constructor takes each EditText from its
 * TextInputLayout wrapper once, so the getters, setFields and validate all rely on the view
 * holding all four wrappers. validate stops at the first empty field, checking username, password,
 * host and port in that order.
 */
package app.account.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pelmezo.android.R;

public class ServerLoginForm {
    public View view;
    public Context context;
    public EditText usernameField;
    public EditText passwordField;
    public EditText hostField;
    public EditText portField;
    public TextView title;

    public ServerLoginForm(Context ctx, View form) {
        context = ctx;
        view = form;
        title = form.findViewById(R.id.md_title);
        usernameField = findEditText(R.id.wrapper_username);
        passwordField = findEditText(R.id.wrapper_password);
        hostField = findEditText(R.id.wrapper_host);
        portField = findEditText(R.id.wrapper_port);
    }

    public void setPassword(String password) {
        // Finds the field again through its wrapper instead of using passwordField; both come from
        // the same wrapper's EditText.
        findEditText(R.id.wrapper_password).setText(password);
    }

    public String getHost() {
        return hostField.getText().toString();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    public String getPort() {
        // The port is returned as raw text and never parsed; validate checks only that it is not
        // empty.
        return portField.getText().toString();
    }

    public String getUsername() {
        return usernameField.getText().toString();
    }

    public void setFields(String username, String password, String host, String port) {
        usernameField.setText(username);
        passwordField.setText(password);
        hostField.setText(host);
        portField.setText(port);
    }

    public EditText findEditText(int layoutId) {
        // If the ID is missing, findViewById gives null and getEditText throws
        // NullPointerException; a view that is not a TextInputLayout throws ClassCastException.
        return ((TextInputLayout) view.findViewById(layoutId)).getEditText();
    }

    public boolean validate() {
        // Because the checks form an else-if chain, each call flags and focuses at most one field,
        // so error ends as 0 or 1. With both username and host empty, only username is flagged.
        // Errors set on other fields by earlier calls are not cleared here.
        int error = 0;

        if (TextUtils.isEmpty(getUsername())) {
            usernameField.setError(context.getString(R.string.missing_field));
            usernameField.requestFocus();
            error++;
        } else if (TextUtils.isEmpty(getPassword())) {
            passwordField.setError(context.getString(R.string.missing_field));
            passwordField.requestFocus();
            error++;
        } else if (TextUtils.isEmpty(getHost())) {
            hostField.setError(context.getString(R.string.missing_field));
            hostField.requestFocus();
            error++;
        } else if (TextUtils.isEmpty(getPort())) {
            portField.setError(context.getString(R.string.missing_field));
            portField.requestFocus();
            error++;
        }
        return error == 0;
    }
}
