// Stand-in for RxBus's ThreadEnforcer (com.hwangjr.rxbus, not served): checks the thread that
// registers, unregisters and posts on a Bus.
package com.hwangjr.rxbus.thread;

import android.os.Looper;

import com.hwangjr.rxbus.Bus;

public interface ThreadEnforcer {
    void enforce(Bus bus);

    /** Allows any thread. */
    ThreadEnforcer ANY = new ThreadEnforcer() {
        @Override
        public void enforce(Bus bus) {
        }
    };

    /** Allows only Android's main thread. */
    ThreadEnforcer MAIN = new ThreadEnforcer() {
        @Override
        public void enforce(Bus bus) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Event bus " + bus + " accessed from non-main thread " + Looper.myLooper());
            }
        }
    };
}
