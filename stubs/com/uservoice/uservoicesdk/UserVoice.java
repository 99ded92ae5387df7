// Stand-in for UserVoice's entry point (com.uservoice:uservoice-android-sdk, not served). init keeps
// the config for PortalActivity and stores the site under "site" in the "uv_site" preferences.
package com.uservoice.uservoicesdk;

import android.content.Context;

public final class UserVoice {
    private static Config config;

    private UserVoice() {
    }

    public static void init(Config newConfig, Context context) {
        config = newConfig;
        context.getSharedPreferences("uv_site", Context.MODE_PRIVATE).edit().putString("site", newConfig.getSite()).commit();
    }

    public static Config getConfig() {
        return config;
    }
}
