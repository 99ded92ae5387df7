/*
 * Collects static helpers for screens: activity liveness, Play services availability, ROM
 * detection, keyboard control, colour shading, connectivity, and device and app identifiers.
 * Helpers that need a Context without taking one use the application instance. getRomType reads
 * system properties on every call, and the two auth getters read JVM system properties.
 */
package app.mail.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelmezo.android.Mailtime;

import modules.platform.analytics.common.ChannelUtils;

/**
 * Static checks and small device helpers shared by the screens.
 */
public class ActivityChecks {

    /**
     * Where the app secrets come from: these system properties, empty unless set.
     */
    public static final String AUTH_KEY_PROPERTY = "mailtime.auth.key";
    public static final String AUTH_PASSWORD_PROPERTY = "mailtime.auth.password";

    public static String romType;

    public static boolean isActivityAlive(Activity activity) {
        // A finishing or destroyed activity can no longer show the error dialog, so runChecks
        // stops early for either.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Offers the Play services fix when they are missing and the user can resolve it.
     */
    public static void runChecks(Activity activity) {
        if (!isActivityAlive(activity)) return;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        // Only user-resolvable errors get a dialog; other failures are left without feedback.
        if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)) {
            // 0 is the request code of the resolution result.
            availability.getErrorDialog(activity, status, 0).show();
        }
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isPushEnabled(Context context) {
        // Push counts as enabled exactly when Play services report SUCCESS; nothing else is
        // checked.
        return isGooglePlayAvailable(context);
    }

    /**
     * "MIUI", "EMUI" or "" for any other ROM.
     */
    public static String getRomType() {
        // MIUI is checked first, so a device reporting both counts as MIUI.
        if (!TextUtils.isEmpty(ChannelUtils.getSystemProperty("ro.miui.ui.version.name", ""))) {
            return "MIUI";
        }
        if (!TextUtils.isEmpty(ChannelUtils.getEmuiVersion())) {
            return "EMUI";
        }
        return "";
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // Without a focused view nothing is shown, and SHOW_IMPLICIT is only a request that
            // the system may decline.
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Context context) {
        // Non-activity contexts are ignored because they have no window to take a token from.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view's token when nothing has focus, so the keyboard is still
        // hidden.
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The status bar shade of a toolbar colour: the same hue at 80% brightness.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // E.g. a brightness of 1.0 becomes 0.8 and 0.5 becomes 0.4, while hue, saturation and
        // alpha are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or an unconnected one all count as
        // offline.
        return info == null || !info.isConnected();
    }

    /** The device id that the push registration sends, and that opt-out removes. */
    public static String getDeviceId() {
        String deviceID;

        // From Android O on, Build.getSerial needs READ_PHONE_STATE. Without it the id falls back
        // to Build.UNKNOWN rather than throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Mailtime.getInstance().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceID = Build.UNKNOWN;
            } else {
                deviceID = Build.getSerial();
            }
        } else {
            deviceID = Build.SERIAL;
        }
        // Both empty and Build.UNKNOWN are sent as "", so the server sees one form for "no device
        // id".
        if (TextUtils.isEmpty(deviceID) || TextUtils.equals(deviceID, Build.UNKNOWN)) {
            deviceID = "";
        }
        return deviceID;
    }

    /**
     * Returns "" instead of throwing when the package cannot be found; getAppVersion does the same
     * for the version code, as a string.
     */
    public static String getVersionName() {
        try {
            return Mailtime.getInstance().getPackageManager().getPackageInfo(Mailtime.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        try {
            return String.valueOf(Mailtime.getInstance().getPackageManager().getPackageInfo(Mailtime.getInstance().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceType() {
        int size = Mailtime.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size bits are masked out of screenLayout first. LARGE and anything above it count as
        // a tablet.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getAuthKey() {
        // Returns an empty string when the property is unset.
        return System.getProperty(AUTH_KEY_PROPERTY, "");
    }

    public static String getAuthPassword() {
        return System.getProperty(AUTH_PASSWORD_PROPERTY, "");
    }

    public static <T> T checkNotNull(T value, String message) {
        // Fails fast with the caller's message; otherwise returns the value so it can be used
        // inline.
        if (value == null) throw new NullPointerException(message);
        return value;
    }

}
