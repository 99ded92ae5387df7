/*
 * Emits each incoming delay again after waiting that many milliseconds. switchMap drops any timer
 * still pending when a newer delay arrives, so only the latest delay ever reaches downstream.
 */
package timing;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Turns each delay (ms) into that value again once the delay has passed; a new delay replaces one
 * still waiting. The int is the shrinker's index of the merged lambda; it is kept and not read.
 */
public class Delay implements Observable.Transformer<Integer, Integer> {
    public final int id;

    public Delay(int id) {
        this.id = id;
    }

    @Override
    public Observable<Integer> call(Observable<Integer> delays) {
        return delays.switchMap(delay -> Observable.timer(delay, TimeUnit.MILLISECONDS).map(tick -> delay));
    }
}
