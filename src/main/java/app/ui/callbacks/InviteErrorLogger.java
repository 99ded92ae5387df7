/*
 * Prints the stack trace of an error from the invite stream and makes no other change to the
 * activity.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import rx.functions.Action1;

public class InviteErrorLogger implements Action1<Throwable> {
    public InviteErrorLogger(InviteFriendsActivity activity) {
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
