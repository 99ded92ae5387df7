/*
 * A shared handle to RxJava's io scheduler, for blocking work off the main thread.
 */
package schedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class WorkerPools {
    public static final Scheduler background = Schedulers.io();
}
