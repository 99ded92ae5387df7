/*
 * An RxJava error action: each throwable has its stack trace printed and is then passed to
 * Analytics.recordException2.
 */
package errors;

import app.account.callbacks.Analytics;

import rx.functions.Action1;

/**
 * Records a stream's error. The int is the shrinker's index of the merged lambda; it is kept and
 * not read.
 */
public class ErrorHandler implements Action1<Throwable> {
    public final int id;

    public ErrorHandler(int id) {
        this.id = id;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
        Analytics.recordException2(throwable);
    }
}
