/*
 * Handles the result of an account lookup during login. A found account's id is used as the auth
 * token for a folders request, and a SignInCallback continues sign-in from there. A null result
 * shows an error on the fragment instead.
 */
package app.conversation.ui;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.model.Account;
import app.sync.request.Callback;
import app.sync.request.FoldersRequest;

public class AccountFoundCallback implements Callback {

  public final LoginFragment mFragment;

  public final String mEmail;

  public AccountFoundCallback(LoginFragment fragment, String email) {
    mFragment = fragment;
    mEmail = email;
  }

  @Override public void onSuccess(Object result) {

    Account account = (Account) result;

    if (account != null) {

      // The account id doubles as the auth token for the requests that follow.
      String authToken = account.mAccountId;

      SignInCallback signInCallback = new SignInCallback(mFragment, account, authToken);
      new FoldersRequest(authToken, signInCallback).addToQueue();
    } else {
      LoginFragment.showError(mFragment, mEmail, "Account Not Found");
    }
  }

  @Override public void onError(Exception exception) {

    // Errors that arrive once the fragment is no longer added are dropped without any message.
    if (!mFragment.isAdded()) return; // Silent Error

    Util.getSnackBarWithCustomizeColor(mFragment.rootView, R.string.network_error).show();
  }
}
