/*
 * Gives the RxAndroid main-thread scheduler, for delivering stream values to views.
 */
package mainthread;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class MainThread {
    public static Scheduler scheduler() {
        return AndroidSchedulers.mainThread();
    }
}
