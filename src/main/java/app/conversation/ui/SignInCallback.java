/*
 * Completes sign-in after the folders request returns. It filters the returned labels, queues a
 * register request for the account's email, adds the account to the session and makes it current.
 * It then records a login event and opens MainActivity if the fragment is still added.
 */
package app.conversation.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.List;

import app.account.callbacks.Analytics;
import app.mail.model.Account;
import app.mail.model.MailLabel;
import app.sync.request.RegisterRequest;
import app.sync.request.Callback;

public class SignInCallback implements Callback {

  public final LoginFragment mFragment;

  public final Account mAccount;

  public final String mAuthToken;

  public SignInCallback(LoginFragment fragment, Account account, String authToken) {
    mFragment = fragment;
    mAccount = account;
    mAuthToken = authToken;
  }

  @Override public void onError(Exception exception) {

    if (!mFragment.isAdded()) return; // Silent Error

    Util.getSnackBarWithCustomizeColor(mFragment.rootView, R.string.network_error).show();
  }

  @Override public void onSuccess(Object result) {

    // A result of any other type than a list of MailLabel throws ClassCastException here.
    List<MailLabel> labelList = (List<MailLabel>) result;

    List<MailLabel> inboxAndSentList = new ArrayList<>();
    for (MailLabel label : labelList) {

      Log.d("robin",label.mName);

      // Only labels whose name matches one of the five system names (inbox, sent, trash, archive
      // or all) are kept.
      if (TextUtils.equals(label.mName, MailLabel.INBOX) || TextUtils.equals(label.mName,
          MailLabel.SENT) || TextUtils.equals(label.mName, MailLabel.TRASH) || TextUtils.equals(
          label.mName, MailLabel.ARCHIVE) || TextUtils.equals(label.mName, MailLabel.ALL)) {
        inboxAndSentList.add(label);
      }
    }

    String emailAddress = mAccount.mEmailAddress;
    WelcomeCallback welcomeCallback = new WelcomeCallback(mFragment);
    new RegisterRequest(emailAddress, welcomeCallback).addToQueue();
    // The user must be added before the position is set, because size minus one then points at the
    // entry just added: with two earlier users, the new one sits at index 2.
    Session.getInstance().addRegisteredUser(mAccount, mAuthToken);
    // The newly registered user is the last in the list
    Session.getInstance().setCurrentUserPosition(
        Session.getInstance().getRegisteredUserList().size() - 1);
    // The getContext and isAdded checks keep analytics and navigation from running against a
    // detached fragment, while the session is updated regardless.
    if (mFragment.getContext() != null) {
      Analytics.trackLogin(mFragment.getContext(), mAccount.mProvider, "");
    }
    if (mFragment.isAdded()) {
      mFragment.startActivity(new Intent(mFragment.getActivity(), MainActivity.class));
    }
  }
}
