/*
 * Treats only HTTP 4xx failures as an expired session and notifies the main activity with a new
 * StringMessage.
 */
package app.ui.callbacks;

import modules.platform.analytics.common.ChannelUtils;
import h.h.a.a.tags.model.StringMessage;

import com.pelmezo.android.fullcloud.MainActivity;

import rx.functions.Action1;

public class SessionErrorHandler implements Action1 {
    private final MainActivity activity;

    public SessionErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Object o) {
        int status = ChannelUtils.getHttpErrorCode((Throwable) o);

        // Example: a 401 or 404 triggers the expiry, while a 399 or 500 returns quietly.
        if (status < 400 || status >= 500) {
            return;
        }

        activity.onSessionExpired(new StringMessage());
    }
}
