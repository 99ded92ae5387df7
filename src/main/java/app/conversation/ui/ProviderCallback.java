/*
 * Receives the answer to a password login: on error it dismisses the dialog and shows a network
 * error snackbar, and on success it casts the result to a StringPair, dismisses the dialog, then
 * either looks up the account with the pair's first value or reports failure through
 * LoginFragment.showError.
 */
package app.conversation.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;

import app.mail.model.StringPair;
import app.sync.request.AccountRequest;
import app.sync.request.Callback;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;

public class ProviderCallback implements Callback {
    public final LoginFragment fragment;
    public final ProgressDialog dialog;
    public final String email;

    public ProviderCallback(LoginFragment fragment, ProgressDialog dialog, String email) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        // rootView is checked because it is set only once the fragment's view has been created.
        if (fragment.isAdded() && this.fragment.rootView != null) {
            Util.getSnackBarWithCustomizeColor(this.fragment.rootView, R.string.network_error).show();
        }
    }

    @Override
    public void onSuccess(Object tuple) {
        StringPair pair = (StringPair) tuple;
        dialog.dismiss();
        // Exact, case-sensitive match on the second value; any other text, null included, counts
        // as a failure.
        if (TextUtils.equals("Authorization success", pair.second)) {
            new AccountRequest(pair.first, new AccountFoundCallback(fragment, email)).addToQueue();
        } else {
            LoginFragment.showError(this.fragment, this.email, "Authorization Failed");
        }
    }
}
