/*
 * Ignores whatever check result it is given and always emits the constant 500 on the held stream,
 * so each completed check produces exactly one new request.
 */
package tracking;

import rx.functions.Action1;

import streams.EventStream;

/**
 * After each page check, asks the check stream for the next one in 500 ms. The int is the
 * shrinker's index of the merged lambda; it is kept and not read.
 */
public class StreamCallback implements Action1<Object> {
    public final EventStream<Integer> stream;
    public final int id;

    public StreamCallback(EventStream<Integer> stream, int id) {
        this.stream = stream;
        this.id = id;
    }

    @Override
    public void call(Object checkResult) {
        stream.emit(500);
    }
}
