/*
 * Looks up the device advertising ID once and caches it in the shared Analytics.advertisingId
 * field, so later calls return the cached text instead of asking Google Play services again.
 */
package app.account.callbacks;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

public final class AdvertisingIdCallable implements Callable {
    public final Context context;

    public AdvertisingIdCallable(Context ctx) {
        context = ctx;
    }

    @Override
    public Object call() throws Exception {
        // A lookup happens only while the cache is empty; if it throws, the field stays empty and
        // the next call tries again.
        if (TextUtils.isEmpty(Analytics.advertisingId)) {
            try {
                Analytics.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return Analytics.advertisingId;
    }
}
