/*
 * Thin wrapper over an RxJava 1 Observable. Each operator wraps a new Observable built from source
 * and leaves this stream unchanged. Only streams made by create() carry a subject, so emit works
 * on those alone; on the others subject is null.
 */
package streams;

import disposables.StreamHandle;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * A stream of values over an RxJava 1 Observable. create() gives one that the caller feeds with
 * emit(); the operators give new streams.
 */
public class EventStream<T> {
    public final Observable<T> source;
    public Subject<T, T> subject;

    public EventStream(Observable<T> source) {
        this.source = source;
    }

    public static <T> EventStream<T> create() {
        // toSerialized lets emit be called from several threads without breaking the Observable
        // call rules. A PublishSubject gives each subscriber only the values emitted after it
        // subscribed.
        Subject<T, T> subject = PublishSubject.<T>create().toSerialized();
        EventStream<T> stream = new EventStream<>(subject);
        stream.subject = subject;
        return stream;
    }

    public void emit(T value) {
        subject.onNext(value);
    }

    public <R> EventStream<R> transform(Observable.Transformer<? super T, ? extends R> transformer) {
        return new EventStream<R>(source.compose(transformer));
    }

    public EventStream<T> runOn(Scheduler scheduler) {
        return new EventStream<>(source.observeOn(scheduler));
    }

    public <R> EventStream<R> map(Func1<? super T, ? extends R> function) {
        return new EventStream<R>(source.map(function));
    }

    public EventStream<T> onEach(Action1<? super T> action) {
        return new EventStream<>(source.doOnNext(action));
    }

    public EventStream<T> deliverOn(Scheduler scheduler) {
        return new EventStream<>(source.observeOn(scheduler));
    }

    /**
     * With no error action, an error that reaches the subscriber is thrown as
     * OnErrorNotImplementedException; subscribeWithErrors passes one in.
     */
    public StreamHandle subscribe(Action1<? super T> onNext) {
        return new StreamHandle(source.subscribe(onNext));
    }

    public StreamHandle subscribeWithErrors(Action1<? super T> onNext, Action1<Throwable> onError) {
        return new StreamHandle(source.subscribe(onNext, onError));
    }
}
