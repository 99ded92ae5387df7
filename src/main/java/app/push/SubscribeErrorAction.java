/*
 * Error handler for the alias sync that prints the Throwable and then sets up push with fallback
 * on, the same as a sync result of true.
 */
package app.push;

import rx.functions.Action1;

public class SubscribeErrorAction implements Action1 {

    public final PushManager manager;

    public SubscribeErrorAction(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void call(Object o) {
        final Throwable e = (Throwable) o;

        e.printStackTrace();
        manager.initPlatform(/*shouldFallbackToAlipush*/true);
    }
}
