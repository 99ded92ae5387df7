/*
 * Serves the auth button once the password field is shown, holding the values from the provider
 * lookup; a tap with a non-empty password shows a progress dialog and queues a SeleneLoginRequest
 * whose answer goes to the ProviderCallback built by LoginFragment, while an empty one shows a
 * snackbar instead.
 */
package app.conversation.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.selene.SeleneLoginRequest;
import com.pelmezo.android.fullcloud.network.selene.SeleneProviderResponse;

/**
 * Task that executed after user input password.
 */
public class PasswordLoginListener implements View.OnClickListener {
    public final LoginFragment owner;
    public final View root;
    public final EditText passwordInput;
    public final String email;
    public final String accountType;
    public final SeleneProviderResponse response;
    public final String provider;

    public PasswordLoginListener(LoginFragment owner, View root, EditText passwordInput, String email, String accountType,
                                 SeleneProviderResponse providerResponse, String provider) {
        this.owner = owner;
        this.root = root;
        this.passwordInput = passwordInput;
        this.email = email;
        this.accountType = accountType;
        this.response = providerResponse;
        this.provider = provider;
    }

    @Override
    public void onClick(View view) {
        // The check is on the untrimmed text, so a password of only spaces is still sent.
        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
            final ProgressDialog dialog = ProgressDialog.show(owner.getActivity(), "Send Log in request.", "", true);
            // The request gets the response's provider, while the provider field goes only to the
            // callback; an empty string and two nulls fill the remaining request arguments.
            new SeleneLoginRequest(email, passwordInput.getText

                                ().toString(), accountType
                        , response.getProvider(), "", null, null,
                    LoginFragment.createProviderCallback(owner, provider, dialog)).addToQueue();
        } else {
            if (owner.isAdded()) {
                Util.getSnackBarWithCustomizeColor(root, R.string.empty_password).show();
            }
        }
    }
}
