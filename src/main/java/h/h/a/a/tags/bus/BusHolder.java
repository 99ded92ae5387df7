/*
 * Lazily creates one process-wide event bus that accepts posts from any thread, and posts objects
 * to it, optionally under a topic.
 */
package h.h.a.a.tags.bus;

import android.text.TextUtils;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

public class BusHolder {

    public static Bus bus;

    /**
     * Synchronized, so that two threads calling at the same time cannot each create a bus.
     */
    public synchronized static Bus getBus() {
        if (bus == null)
            bus = new Bus(ThreadEnforcer.ANY);

        return bus;
    }

    public static void post(Object o) {
        getBus().post(o);
    }

    public static void postToTopic(String topic, Object o) {
        // A null or empty topic falls back to the default, untagged post.
        if (TextUtils.isEmpty(topic)) {
            getBus().post(o);
        } else {
            getBus().post(topic, o);
        }
    }
}
