// Stand-in for Xiaomi MiPush's MiPushClient (com.xiaomi.mipush.sdk, not served). The MiPush service
// of Xiaomi phones is not here: registerPush records the app id and key, the reg id is the one a
// successful "register" result handed to the app's PushMessageReceiver stored (null before), and
// aliases are kept in the app's preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class MiPushClient {
    private static final String PREFS = "mipush";

    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the id and key are saved; unlike MiPush, which registers with its service, no reg id
     * appears until a successful "register" result reaches the receiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    static void storeRegId(Context context, String regId) {
        prefs(context).edit().putString("reg_id", regId).apply();
    }

    public static void setAlias(Context context, String alias, String category) {
        SharedPreferences prefs = prefs(context);
        Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
        aliases.add(alias);
        prefs.edit().putStringSet("aliases", aliases).apply();
    }

    public static void unsetAlias(Context context, String alias, String category) {
        SharedPreferences prefs = prefs(context);
        Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
        aliases.remove(alias);
        prefs.edit().putStringSet("aliases", aliases).apply();
    }
}
