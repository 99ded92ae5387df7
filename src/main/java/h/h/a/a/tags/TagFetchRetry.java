/*
 * For each error that TagRetryFunction's flatMap passes in, it decides whether to try again. It
 * increments the counter held by that TagRetryFunction, then returns either a timer that fires
 * after the configured delay or a terminal error.
 */
package h.h.a.a.tags;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class TagFetchRetry implements Func1 {
    public final TagRetryFunction source;

    public TagFetchRetry(TagRetryFunction tagRetryFunction) {
        this.source = tagRetryFunction;
    }

    @Override
    public Object call(Object error) {
        TagRetryFunction tagRetryFunction = this.source;
        // The counter lives in the shared TagRetryFunction and is not reset here. With maxRetries
        // 3, the errors see counts 1, 2 and 3 and get timers; the fourth error gets the terminal
        // error.
        tagRetryFunction.retryCount++;
        if (tagRetryFunction.retryCount <= tagRetryFunction.maxRetries) {
            long delayMillis = tagRetryFunction.delayMillis;
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            // emits once after the delay, which triggers the next attempt
            return Observable.timer(delayMillis, timeUnit, scheduler);
        }
        return Observable.error(new Throwable("No tags fetched throwable"));
    }
}
