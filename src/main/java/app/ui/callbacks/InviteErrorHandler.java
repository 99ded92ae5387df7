/*
 * Handles an error emitted on the invite stream by printing its stack trace; nothing is shown to
 * the user or rethrown.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import rx.functions.Action1;

public class InviteErrorHandler implements Action1<Throwable> {
    public InviteErrorHandler(InviteFriendsActivity activity) {
    }

    @Override
    public void call(Throwable throwable) {
        throwable.getMessage();
        throwable.printStackTrace();
    }
}
