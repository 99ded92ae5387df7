/*
 * Item-click handler for the participants list. It maps the tapped recipient's type to the string
 * array of actions for that type and stores the row and the loaded labels on the fragment. It then
 * opens a choice dialog with id 3 whose items come from the same array, so the fragment can
 * resolve the chosen index later.
 */
package app.conversation.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.android.R;

import app.conversation.ui.dialog.ChoiceDialogFragment;
import app.mail.audio.ActivityChecks;
import app.mail.model.TypedRecipient;

public class ParticipantClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final ParticipantsFragment fragment;

    public ParticipantClickListener(ParticipantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TypedRecipient recipient = fragment.participantAdapter.recipients.get(position);
        int arrayId;
        // The row is saved before the dialog opens, because onDialogOptionSelected looks up the
        // contact by this position.
        fragment.selectedPosition = position;

        // 1 = To, 2 = Cc, 3 = Bcc
        switch (recipient.mType) {
            case 1:
                arrayId = R.array.to_participant_action;
                break;
            case 2:
                arrayId = R.array.cc_participant_action;
                break;
            case 3:
                arrayId = R.array.bcc_participant_action;
                break;
            default:
                arrayId = R.array.new_email_participant_action;
        }

        // The items are loaded from the same array id the dialog uses, so a dialog position
        // indexes straight into actionItems.
        fragment.actionItems = fragment.getResources().getStringArray(arrayId);

        if (fragment.isAdded() && ActivityChecks.isActivityAlive(fragment.getActivity())) {

            // Id 3 is the value onDialogOptionSelected checks before it acts.
            ChoiceDialogFragment choiceDialog = ChoiceDialogFragment.newInstance(3);
            choiceDialog.setTitle(recipient.mEmail);
            choiceDialog.setItems(arrayId);
            choiceDialog.setNegativeButton(R.string.cancel);
            // registers the fragment to handle dialog option selection
            choiceDialog.listener = fragment;
            choiceDialog.show(fragment.getFragmentManager(), null);
        }
    }
}
