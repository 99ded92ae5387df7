// Stand-in for Aliyun push's PushServiceFactory (com.alibaba.sdk.android.push, not served). There is
// no Aliyun push server here: init gives the device a random id, kept in the app's preferences;
// register and the alias calls keep their state locally (aliases in the preferences, the
// comma-joined form split into single aliases) and answer through the callback, failing with
// "NOT_INIT" before init.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PushServiceFactory {
    private static final Service SERVICE = new Service();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.init(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class Service implements CloudPushService {
        private SharedPreferences prefs;

        synchronized void init(Context context) {
            prefs = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
            if (prefs.getString("device_id", null) == null) {
                prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply();
            }
        }

        @Override
        public synchronized String getDeviceId() {
            return prefs == null ? null : prefs.getString("device_id", null);
        }

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            if (prefs == null) {
                fail(callback);
                return;
            }
            prefs.edit().putBoolean("registered", true).apply();
            if (callback != null) {
                // The callback runs before register returns and while the lock is still held,
                // whereas the Aliyun SDK answers only after its push server replies.
                callback.onSuccess(getDeviceId());
            }
        }

        @Override
        public synchronized void addAlias(String alias, CommonCallback callback) {
            if (prefs == null) {
                fail(callback);
                return;
            }
            Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
            aliases.addAll(split(alias));
            prefs.edit().putStringSet("aliases", aliases).apply();
            if (callback != null) {
                callback.onSuccess(alias);
            }
        }

        @Override
        public synchronized void removeAlias(String alias, CommonCallback callback) {
            if (prefs == null) {
                fail(callback);
                return;
            }
            Set<String> aliases = new HashSet<>(prefs.getStringSet("aliases", new HashSet<String>()));
            aliases.removeAll(split(alias));
            prefs.edit().putStringSet("aliases", aliases).apply();
            if (callback != null) {
                callback.onSuccess(alias);
            }
        }

        private static Set<String> split(String alias) {
            Set<String> result = new HashSet<>();
            if (!TextUtils.isEmpty(alias)) {
                result.addAll(Arrays.asList(alias.split(",")));
            }
            return result;
        }

        private static void fail(CommonCallback callback) {
            if (callback != null) {
                callback.onFailed("NOT_INIT", "PushServiceFactory.init was not called");
            }
        }
    }
}
