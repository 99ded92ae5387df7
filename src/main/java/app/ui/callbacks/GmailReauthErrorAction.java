/*
 * An RxJava error action that forwards every failure to MainActivity.showNetworkError with the
 * activity it was built for.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;

import rx.functions.Action1;

/**
 * A failed Google re-authorization: the error is shown like any other network error.
 */
public class GmailReauthErrorAction implements Action1<Throwable> {
    private final MainActivity activity;

    public GmailReauthErrorAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        MainActivity.showNetworkError(activity, throwable);
    }
}
