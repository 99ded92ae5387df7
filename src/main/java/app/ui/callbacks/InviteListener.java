package app.ui.callbacks;

import app.ui.callbacks.invite.InviteSummaryFragment;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

/**
 * Holds the activity for the summary fragment; no listener methods are shown here.
 */
public class InviteListener implements InviteSummaryFragment.Listener {
    private final InviteFriendsActivity activity;

    public InviteListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }
}
