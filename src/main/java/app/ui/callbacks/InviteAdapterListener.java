/*
 * Serves as the InviteAdapter listener, holding a final reference to the invite activity that is
 * set once at construction.
 */
package app.ui.callbacks;

import app.ui.callbacks.invite.InviteAdapter;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

public class InviteAdapterListener implements InviteAdapter.Listener {
    private final InviteFriendsActivity activity;

    public InviteAdapterListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }
}
