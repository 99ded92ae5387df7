/*
 * Logs a send error: prints the stack trace and passes the Throwable to
 * Analytics.recordException2; the constructor argument is ignored.
 */
package app.account.callbacks;

import rx.functions.Action1;

public class SendErrorLogger implements Action1 {
    public SendErrorLogger(Action1 outer) {
    }

    @Override
    public void call(Object error) {
        Throwable throwable = (Throwable) error;
        throwable.printStackTrace();
        Analytics.recordException2(throwable);
    }
}
