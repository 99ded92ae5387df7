// Stand-in for RxBus's EventThread (com.hwangjr.rxbus, not served): the thread a subscriber is
// called on.
package com.hwangjr.rxbus.thread;

import android.os.Looper;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public enum EventThread {
    /** Android's main thread; a post made on the main thread is delivered before post returns. */
    MAIN_THREAD,
    /** The posting thread, before post returns. */
    IMMEDIATE,
    NEW_THREAD,
    IO,
    COMPUTATION;

    /** Null means: call on the posting thread now. */
    public Scheduler scheduler() {
        switch (this) {
            case MAIN_THREAD:
                return Looper.myLooper() == Looper.getMainLooper() ? null : AndroidSchedulers.mainThread();
            case NEW_THREAD:
                return Schedulers.newThread();
            case IO:
                return Schedulers.io();
            case COMPUTATION:
                return Schedulers.computation();
            default:
                return null;
        }
    }
}
