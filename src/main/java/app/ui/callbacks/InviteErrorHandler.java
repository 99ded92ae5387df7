package app.ui.callbacks;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import rx.functions.Action1;

/**
 * Prints the stack trace of invite errors; the message read has no effect.
 */
public class InviteErrorHandler implements Action1<Object> {
    public InviteErrorHandler(InviteFriendsActivity activity) {
    }

    @Override
    public void call(Object o) {
        Throwable throwable = (Throwable) o;
        throwable.getMessage();
        throwable.printStackTrace();
    }
}
