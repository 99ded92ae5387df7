package app.account.callbacks;

import rx.functions.Action1;

/**
 * Logs an error from updating the stored message after a successful send, and records it to
 * analytics.
 */
public class SendErrorLogger implements Action1 {
    public SendErrorLogger(Action1 outer) {
    }

    @Override
    public void call(Object th) {
        Throwable th2 = (Throwable) th;
        th2.printStackTrace();
        Analytics.recordException2(th2);
    }
}
