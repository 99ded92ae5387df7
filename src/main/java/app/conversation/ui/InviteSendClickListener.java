/*
 * Click handler that sends invitations for the contact picker's selected contacts. It first shows
 * progress on the invite button and a mask over the screen. It then collects each selected
 * recipient's email, builds a basic-auth token from the host activity's selected account and a
 * stored password, and posts the address list to the invitation service. The result goes to
 * InviteSuccessAction or InviteErrorAction, and each of them clears the mask and progress state
 * again.
 */
package app.conversation.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;

import app.mail.audio.ActivityChecks;
import app.mail.model.SelectableRecipient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteSendClickListener implements View.OnClickListener {

    public final ContactPickerFragment fragment;

    public InviteSendClickListener(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.inviteButton.setProgressBar(true);
        // getActivity returns null when the fragment is not attached, so the keyboard request runs
        // only while the fragment is added.
        if (fragment.isAdded()) {
            ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.chipsInput, InputMethodManager.SHOW_IMPLICIT);
        }
        fragment.mask.setVisibility(View.VISIBLE);

        // Addresses keep the order of selectedContacts, and duplicates are kept. The same list is
        // passed to the success action, so it is stored as exactly what was sent.
        List<String> emails = new ArrayList<>();
        for (SelectableRecipient recipient : fragment.selectedContacts) {
            emails.add(recipient.mEmail);
        }
        // The host activity must be an InviteFriendsActivity with a selected account, or this cast
        // and dereference will throw.
        String accountId = ((InviteFriendsActivity) fragment.getActivity()).selectedAccount().mAccount.mAccountId;
        MailtimeAPIManager apiManager = MailtimeAPIManager.getInstance();
        String basicAuthToken = Util.getBasicAuthToken(accountId, ActivityChecks.getAuthPassword());
        // The request body is a single-entry map whose "receivers" key holds the address list.
        HashMap body = new HashMap<>(1);
        body.put("receivers", emails);
        // subscribe on the io scheduler, deliver results on the main thread
        apiManager.service.sendInvitations(basicAuthToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InviteSuccessAction(fragment, emails, accountId), new InviteErrorAction(fragment));
    }
}
