// Stand-in for the analytics SDK internals (HiAnalytics, bundled under modules.platform.analytics; not served):
// the AES key of the event store, one per app: 32 hex characters (a 16-byte key) made by
// ChannelUtils.generateRandomString on first use and kept in the SDK's preference file "crypto".
package modules.platform.analytics.event.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import modules.platform.analytics.common.ChannelUtils;

public final class CryptoKeyProvider {
    private static CryptoKeyProvider instance;

    private final Context context;
    private String key;

    private CryptoKeyProvider(Context context) {
        this.context = context;
    }

    public static synchronized CryptoKeyProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoKeyProvider(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String getKey() {
        if (TextUtils.isEmpty(key)) {
            SharedPreferences preferences = ChannelUtils.getPreferences(context, "crypto");
            key = (String) ChannelUtils.getPreferenceValue(preferences, "aes_key", "");
            if (TextUtils.isEmpty(key)) {
                key = ChannelUtils.generateRandomString();
                ChannelUtils.putPreferenceValue(preferences, "aes_key", key);
            }
        }
        return key;
    }
}
