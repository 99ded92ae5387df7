/*
 * Receives the Boolean from the alias sync and passes it to PushManager.initPlatform as the
 * fallback flag; a value of any other type fails the cast.
 */
package app.push;

import rx.functions.Action1;

public class SubscribeAction implements Action1 {

    public final PushManager manager;

    public SubscribeAction(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void call(Object o) {
        final Boolean shouldFallbackToAliYun = (Boolean) o;

        manager.initPlatform(shouldFallbackToAliYun);
    }
}
