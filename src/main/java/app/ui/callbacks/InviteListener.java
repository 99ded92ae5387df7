package app.ui.callbacks;

import app.ui.callbacks.invite.InviteSummaryFragment;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

/**
 * Holds the activity for the summary fragment: its invite button opens the contact picker and its
 * history button the invitation history.
 */
public class InviteListener implements InviteSummaryFragment.Listener {
    private final InviteFriendsActivity activity;

    public InviteListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInviteClick() {
        InviteFriendsActivity.showContactPicker(activity);
    }

    @Override
    public void onHistoryClick() {
        InviteFriendsActivity.showHistoryFragment(activity);
    }
}
