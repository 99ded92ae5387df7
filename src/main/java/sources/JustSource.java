/*
 * Wraps Observable.just, so each subscriber receives the value once and then completion.
 */
package sources;

import rx.Observable;

import streams.EventStream;

/**
 * A stream of one value.
 */
public class JustSource<T> extends EventStream<T> {
    public JustSource(T value) {
        super(Observable.just(value));
    }
}
