/*
 * Gives the invite flow an Action0 completion callback; its constructor takes the activity, and
 * both the constructor and call have empty bodies.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import rx.functions.Action0;

public class InviteCompletedAction implements Action0 {
    public InviteCompletedAction(InviteFriendsActivity activity) {
    }

    @Override
    public void call() {
    }
}
