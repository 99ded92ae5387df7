/*
 * Success callback for the invitation request. It records the sent addresses as invited for the
 * account, then marks each selected recipient as invited and no longer selected, and stores a
 * matching entry in the host activity's contact map keyed by email. Last, it empties the
 * selection, refreshes the list and chips, and removes the mask and the button's progress bar.
 */
package app.conversation.ui;

import android.view.View;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;

import app.mail.model.OptionItem;
import app.mail.model.SelectableRecipient;

import java.util.List;

import rx.functions.Action1;

public class InviteSuccessAction implements Action1 {

    public final ContactPickerFragment fragment;
    public final List invitedContacts;
    public final String accountId;

    public InviteSuccessAction(ContactPickerFragment fragment, List invitedContacts, String accountId) {
        this.fragment = fragment;
        this.invitedContacts = invitedContacts;
        this.accountId = accountId;
    }

    @Override
    public void call(Object o) {
        MailTimeStore.getInstance().markContactsInvited(invitedContacts, accountId);
        for (SelectableRecipient recipient : fragment.selectedContacts) {
            recipient.selected = false;
            recipient.invited = true;
            OptionItem contactItem = new OptionItem(recipient.mEmail, true, false, 0f);
            // The activity's map is updated only while the fragment is attached, because
            // getActivity returns null once it is detached.
            if (fragment.isAdded()) {
                ((InviteFriendsActivity) fragment.getActivity()).contactMap.put(recipient.mEmail, contactItem);
            }
        }
        // The selection is cleared only after the loop, because the loop reads it.
        fragment.selectedContacts.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.chipsInput.clearChips();
        fragment.mask.setVisibility(View.GONE);
        fragment.inviteButton.setProgressBar(false);
    }
}
