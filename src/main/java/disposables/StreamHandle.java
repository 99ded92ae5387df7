/*
 * Wraps an RxJava 1 Subscription, so callers can ask whether the stream has stopped and can stop
 * it; both calls go straight to the subscription.
 */
package disposables;

import rx.Subscription;

/**
 * Cancels a subscribed stream.
 */
public class StreamHandle {
    public final Subscription subscription;

    public StreamHandle(Subscription subscription) {
        this.subscription = subscription;
    }

    public boolean isCancelled() {
        return subscription.isUnsubscribed();
    }

    public void cancel() {
        subscription.unsubscribe();
    }
}
