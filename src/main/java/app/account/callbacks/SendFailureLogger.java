/*
 * Logs a send failure: prints the stack trace and passes the Throwable to
 * Analytics.recordException2; the constructor argument is ignored.
 */
package app.account.callbacks;

import rx.functions.Action1;

public class SendFailureLogger implements Action1 {
    public SendFailureLogger(Action1 outer) {
    }

    @Override
    public void call(Object error) {
        Throwable throwable = (Throwable) error;
        throwable.printStackTrace();
        Analytics.recordException2(throwable);
    }
}
