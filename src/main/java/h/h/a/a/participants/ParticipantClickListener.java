/*
 * Click handler for a message participant. It opens a choice dialog titled with the participant's
 * email, listing the participant action items and a cancel button, and hands the user's choice to
 * the listener given at construction.
 */
package h.h.a.a.participants;

import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.MessageParticipantLinearLayout;

import androidx.fragment.app.FragmentManager;

import app.conversation.ui.dialog.ChoiceDialogFragment;

public class ParticipantClickListener implements View.OnClickListener {
    public final ChoiceDialogFragment.ChoiceDialogListener type;
    public final FragmentManager fragmentManager;
    public final String email;

    public ParticipantClickListener(MessageParticipantLinearLayout messageParticipantLinearLayout,
                                    FragmentManager fragmentManager, String email,
                                    ChoiceDialogFragment.ChoiceDialogListener type) {
        this.fragmentManager = fragmentManager;
        this.email = email;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // Showing a fragment after the host has saved its state would throw an
        // IllegalStateException on commit, so in that state the click does nothing.
        if (!this.fragmentManager.isStateSaved()) {
            ChoiceDialogFragment fragment = ChoiceDialogFragment.newInstance(2);
            fragment.setTitle(this.email);
            fragment.setItems(R.array.new_email_participant_action);
            fragment.setNegativeButton(R.string.cancel);
            // Set before show, so that the choice made in the dialog reaches the stored listener.
            fragment.listener = this.type;
            fragment.show(this.fragmentManager, null);
        }
    }
}
