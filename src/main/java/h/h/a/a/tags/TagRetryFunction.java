package h.h.a.a.tags;

import rx.Observable;
import rx.functions.Func1;

/**
 * Retry handler for tag fetches: allows up to maxRetries further attempts, each waiting
 * delayMillis first.
 */
public class TagRetryFunction implements Func1 {
    public final int delayMillis;
    public final int maxRetries;
    public int retryCount;

    public TagRetryFunction(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        // Starts at zero, so a fresh instance is needed for each independent retry sequence.
        this.retryCount = 0;
    }

    @Override
    public Object call(Object observable) {
        // maps every error to either a delayed retry signal or a final error
        return ((Observable) observable).flatMap(new TagFetchRetry(this));
    }
}
