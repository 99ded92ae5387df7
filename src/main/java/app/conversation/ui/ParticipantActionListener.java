/*
 * Turns a participant dialog's choice into navigation. It holds the fragment and the tapped
 * contact, and on selection it either starts a compose screen addressed to that contact or opens
 * the contact's profile.
 */
package app.conversation.ui;

import android.content.DialogInterface;

import com.pelmezo.android.fullcloud.ContactProfileActivity;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Session;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.model.Contact;
import app.mail.model.Recipients;

/**
 * Acts on the choice made in a participant's dialog of the message detail, whose items are
 * new_email_participant_action: 0 starts a new e-mail to the participant, 1 opens his profile.
 */
public class ParticipantActionListener implements ChoiceDialogFragment.ChoiceDialogListener {
    public final ConversationFragment2 fragment;
    public final Contact contact;

    public ParticipantActionListener(ConversationFragment2 fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onDialogOptionSelected(DialogInterface dialog, int dialogId, int option, String value) {
        // The dialog can outlive the fragment's attachment. Without this check, getActivity could
        // be null while the intent is built.
        if (!fragment.isAdded()) {
            return;
        }
        // Any option other than 0 or 1, such as a button constant, does nothing.
        if (option == 0) {
            // With a null subject and a null thread id, the intent carries only the recipients,
            // which are just this contact. The account comes from the session's current user.
            fragment.startActivity(ConversationActivity.createIntent(fragment.getActivity(), null,
                    new Recipients(contact), false, null,
                    Session.getInstance().getCurrentUser().mAccount.mAccountId, true, true));
        } else if (option == 1) {
            fragment.startActivity(ContactProfileActivity.createIntent(fragment.getActivity(), contact));
        }
    }
}
