/*
 * Static pass-throughs to Analytics that keep no state: track sends an event with null params,
 * trackEvent forwards the caller's map unchanged, and log forwards a plain message.
 */
package tracking;

import android.content.Context;

import app.account.callbacks.Analytics;

import java.util.Map;

/**
 * Analytics of the screens written on the screens.* base, over app.account.callbacks.Analytics.
 */
public class Tracker {
    public static void track(Context context, String event) {
        Analytics.logEventWithParams(context, event, null);
    }

    public static void trackEvent(Context context, String event, Map<String, Object> params) {
        Analytics.logEventWithParams(context, event, params);
    }

    public static void log(String message) {
        Analytics.logMessage(message);
    }
}
