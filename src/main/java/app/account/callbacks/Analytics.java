/*
 * Static helpers that send login results, custom events and error messages to Firebase Analytics,
 * Firebase Crashlytics and AppsFlyer, and keep two device identifiers in public static fields. The
 * login trackers build property maps and pass them through logEventWithParams, which turns each
 * map into a Bundle of strings and normalizes the event name. AdvertisingIdCallable fills
 * advertisingId, and the listener that initOaid registers fills oaid.
 */
package app.account.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Empty means not yet resolved, and AdvertisingIdCallable tests for emptiness rather than
     * null.
     */
    public static String advertisingId = "";
    public static String oaid = "";

    public static void logEventWithParams(Context ctx, String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (null != params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value is stored as its toString() text, so true arrives as "true" and 1 as
                // "1"; a null value throws NullPointerException.
                bundle.putString(entry.getKey(), entry.getValue().toString());
            }
        }
        // Each single space or hyphen becomes an underscore after trimming and lowercasing, e.g. "
        // Login Failed-Now " becomes "login_failed_now".
        String event = eventName.trim().toLowerCase().replaceAll(" |-", "_");
        FirebaseAnalytics.getInstance(ctx).logEvent(event, bundle);
    }

    public static void trackLogin(Context context, String method, String failType) {
        // A null or empty failType means success; any other value is logged as a failure with
        // flags 1, which passes the bit test in trackLoginFailure, and with no re-authorization
        // marker.
        if (TextUtils.isEmpty(failType)) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("method", method);
            props.put("success", true);
            props.put("Provider Type", method);
            logEventWithParams(context, "login", props);
        } else {
            trackLoginFailure(context, method, false, failType, 1);
        }
    }

    public static void trackLoginFailure(Context context, String authType, boolean isReauth, String failType, int flags) {
        // Only bit 0 of flags decides whether anything is logged: flags 2 logs nothing, while 1 or
        // 3 log.
        if ((1 & flags) == 1) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("method", authType);
            props.put("success", false);
            props.put("Provider Type", authType);
            
            if (isReauth) {
                // Stored as the Integer 1, which logEventWithParams turns into the string "1".
                props.put("Re-Authorization", 1);
            }
            if (!TextUtils.isEmpty(failType)) {
                props.put("Login Fail Type", failType);
            }
          
            logEventWithParams(context, "login", props);
        }
    }

    public static void logEventWithBundle(Context ctx, String eventName, Bundle bundle) {
        String event = eventName.trim().toLowerCase().replaceAll(" |-", "_");
        FirebaseAnalytics.getInstance(ctx).logEvent(event, bundle);
    }

    public static void recordException2(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logErrorLog(int level, String message) {
        // Only level 5 reaches Crashlytics; messages at any other level are dropped.
        if (5 == level) {

            FirebaseCrashlytics.getInstance().log(message);

        }
    }

    public static void logMessage(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void trackGoogleLogin(Context context, boolean success, boolean hasToken) {
        String event;
        // The two flags pick one of four AppsFlyer event names: success picks "success" or "fail",
        // and hasToken picks "g" or "ng".
        if (success) {
            if (hasToken) {
                event = "success_g_login";
            } else {
                event = "success_ng_login";
            }
        } else if (hasToken) {
            event = "fail_g_login";
        } else {
            event = "fail_ng_login";
        }
        AppsFlyerLib.getInstance().logEvent(context, event, null);
    }

    /***
     * 初始化 OAID
     */
    public static void initOaid(Context context) {
        // oaid is assigned only inside this listener, so it stays empty until the SDK calls
        // OnSupport with a non-null supplier.
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            // 取得oaid回调
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                if (_supplier == null) {
                    return;
                }
                oaid = _supplier.getOAID();
                // The supplier is shut down only after its OAID has been read.
                _supplier.shutDown();
            }
        });
    }
}
