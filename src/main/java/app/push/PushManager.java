/*
 * Picks and sets up the push channel for the device (Firebase, Xiaomi, Huawei or Alibaba push),
 * subscribes accounts to it and queues the resulting token for the server through
 * RegistrationIntentService. getPlatform and isFcmAvailable both decide from the ROM type, the
 * push-enabled check, the APK channel and fallbackEnabled, so initPlatform must store that flag
 * before they run. syncAliases works the flag out on an IO thread and feeds it to initPlatform
 * through SubscribeAction, or through SubscribeErrorAction on error. registerToken uses the same
 * platform choice to gather a token and aliases.
 */
package app.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.android.hms.agent.HMSAgent;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.push.RegistrationIntentService;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.mail.audio.ActivityChecks;
import app.mail.model.UserProfile2;
import modules.platform.analytics.common.ChannelUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PushManager {

    /**
     * Shared instance created lazily by getInstance; it holds the application context.
     */
    @SuppressLint("StaticFieldLeak")
    public static PushManager instance;

    public Context context;

    public CloudPushService cloudPushService;

    /**
     * registerToken skips Huawei registration while this value is empty.
     */
    public String pushToken;

    /**
     * Set once a Huawei token has been queued; after that, registerToken resends the Huawei token
     * only when a recipient account is given.
     */
    public boolean tokenSent = false;

    /**
     * Guards the per-account subscription step in registerToken so that it runs once per instance.
     */
    public boolean aliasesSynced = false;

    /**
     * Starts as true, and initPlatform overwrites it. While it is true, isFcmAvailable returns
     * false on EMUI and on MIUI outside the "XiaomiPre" channel.
     */
    public boolean fallbackEnabled = true;

    /**
     * Created on the first call and reused by every later call.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Reads the application context and the Alibaba push service once; subscribe, unsubscribe and
     * registerToken reuse this service.
     */
    public PushManager() {
        context = Mailtime.getInstance().getApplicationContext();
        cloudPushService = PushServiceFactory.getCloudPushService();
    }

    /**
     * Returns "fcm", "xiaomi", "huawei" or "alipush". When forceFallback or fallbackEnabled is
     * true, Xiaomi or Huawei is chosen on their own ROMs.
     */
    public String getPlatform(boolean forceFallback) {
        final boolean pushEnabled = ActivityChecks.isPushEnabled(context);
        final String channel = ChannelUtils.readChannelFromApk(Mailtime.getInstance());
        final boolean shouldFallbackToAliYun =
                forceFallback || fallbackEnabled;
        final String platform;
        // Each ROM test also stores the detected type in ActivityChecks.romType as a side effect.
        if ((ActivityChecks.romType = ActivityChecks.getRomType()).equals("MIUI")) {
            // On MIUI, Firebase is chosen only when push is enabled and either the channel is
            // "XiaomiPre" or fallback is off. With forceFallback true, as the callers here pass
            // it, push enabled plus any other channel gives "xiaomi".
            if (pushEnabled && !(!TextUtils.equals(channel, "XiaomiPre") && shouldFallbackToAliYun)) {
                platform = "fcm";
            } else {
                platform = "xiaomi";
            }
        } else if ((ActivityChecks.romType = ActivityChecks.getRomType()).equals("EMUI")) {
            // With forceFallback true, this branch always gives "huawei".
            if (pushEnabled && shouldFallbackToAliYun == false) {
                platform = "fcm";
            } else {
                platform = "huawei";
            }
        } else {
            // Other ROMs use Firebase when isFcmAvailable says so, and Alibaba push otherwise.
            if (isFcmAvailable()) {
                platform = "fcm";
            } else {
                platform = "alipush";
            }
        }

        return platform;
    }

    /**
     * The flag is stored before the platform is chosen because isFcmAvailable and later subscribe
     * calls read fallbackEnabled. The method then registers with the chosen push SDK; Firebase
     * needs no setup here.
     */
    public void initPlatform(boolean shouldFallbackToAliYun) {
        this.fallbackEnabled = shouldFallbackToAliYun;
        final String platform = getPlatform(/*forceFallback*/true);
        switch (platform) {
            case "alipush":
                PushServiceFactory.init(context);

                final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                // The device id is read before register runs and is handed to the callback.
                final String deviceId = cloudPushService.getDeviceId();
                cloudPushService.register(context, new RegisterCallback(this, deviceId));

                break;
            case "xiaomi":
                MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                break;
            case "huawei":
                HMSAgent.init(Mailtime.getInstance());
                HMSAgent.Push.enableReceiveNormalMsg(true, new NormalMsgHandler(this));
                HMSAgent.Push.enableReceiveNotifyMsg(true, new NotifyMsgHandler(this));
                break;
            case "fcm":
                break;
        }
    }

    /**
     * Subscribes one account to pushes, either as a Firebase topic named after the account or as
     * an Alibaba alias.
     */
    public void subscribe(String account) {
        if (isFcmAvailable()) {
            FirebaseMessaging.getInstance().subscribeToTopic(account);
        } else {
            cloudPushService.addAlias(account, new AliasCallback(this, account));
        }
    }

    /**
     * Reverses subscribe. On the non-Firebase path it also drops the Xiaomi alias when a Xiaomi
     * registration id exists, and the outcome of the alias removal is ignored.
     */
    public void unsubscribe(String account) {
        if (isFcmAvailable()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(account);
        } else {
            if (MiPushClient.getRegId(context) != null) {
                MiPushClient.unsetAlias(context, account, null);
            }
            cloudPushService.removeAlias(account, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * 向服务器注册推送 token
     */
    public void registerToken(String recipientAccountId) {
        final Intent registerIntent = new Intent(context, RegistrationIntentService.class);
        final List<UserProfile2> userProfiles = Session.getInstance().getRegisteredUserList();
        final int size = userProfiles.size();
        final String[] aliases = new String[size];
        // Holds the push-enabled check rather than isFcmAvailable(), so the subscription step
        // below runs on any platform whenever push is on.
        final boolean isFcmAvailable = ActivityChecks.isPushEnabled(Mailtime.getInstance());
        // Subscribes every registered account once, then marks aliases as synced so that later
        // calls skip this step.
        if (isFcmAvailable && !aliasesSynced) {
            final List<UserProfile2> profiles = Session.getInstance().getRegisteredUserList();
            if (!profiles.isEmpty()) {
                for (UserProfile2 profile : profiles) {
                    subscribe(profile.mAccount.mAccountId);
                }
            }
            aliasesSynced = true;
        }
        String platform = null;
        String pushToken = null;
        // With forceFallback true, the platform follows the ROM on MIUI and EMUI.
        switch (getPlatform(/*forceFallback*/true)) {
            case "alipush":
                pushToken = cloudPushService.getDeviceId();
                platform = "alipush";
                for (int i = 0; i < userProfiles.size(); i++) {
                    aliases[i] = userProfiles.get(i).mAccount.mAccountId;
                }
                // All account ids go in as one comma-joined alias: ids "a" and "b" give "a,b".
                String aliasesString = TextUtils.join(",", aliases);
                cloudPushService.addAlias(aliasesString, new AliasCallback(this, aliasesString));
                break;
            case "xiaomi":
                pushToken = MiPushClient.getRegId(context);
                platform = "xiaomi";
                // When push is enabled, the Firebase token is attached as a second platform so the
                // server receives both tokens.
                if (isFcmAvailable) {
                    final String fcmToken = FirebaseInstanceId.getInstance().getToken();
                    registerIntent.putExtra("com.pelmezo.extra.string.otherPlatform", "fcm");
                    registerIntent.putExtra("com.pelmezo.extra.string.otherToken", fcmToken);
                }
                for (int i = 0; i < size; i++) {
                    aliases[i] = userProfiles.get(i).mAccount.mAccountId;
                    final String alias = aliases[i];
                    MiPushClient.setAlias(context, alias, null);
                }
                break;
            case "huawei":
                // Returns without queuing anything when no Huawei token is held, or when the token
                // was already sent and no recipient is named; naming a recipient forces a resend.
                if (TextUtils.isEmpty(this.pushToken)
                        || (tokenSent && TextUtils.isEmpty(recipientAccountId))) {
                    return;
                }
                tokenSent = true;
                pushToken = this.pushToken;
                platform = "huawei";
                if (isFcmAvailable) {
                    final String fcmToken = FirebaseInstanceId.getInstance().getToken();
                    registerIntent.putExtra("com.pelmezo.extra.string.otherPlatform", "fcm");
                    registerIntent.putExtra("com.pelmezo.extra.string.otherToken", fcmToken);
                }
                break;
            // Firebase needs only its own token; no aliases are set here.
            case "fcm":
                platform = "fcm";
                pushToken = FirebaseInstanceId.getInstance().getToken();
                break;
        }
        registerIntent.putExtra("com.pelmezo.extra.string.pushPlatform", platform);
        registerIntent.putExtra("com.pelmezo.extra.string.pushToken", pushToken);
        // The email extra is added for any non-null id, so an empty string still passes.
        if (recipientAccountId != null) {
            registerIntent.putExtra("com.pelmezo.extra.string.email", recipientAccountId);
        }
        RegistrationIntentService.enqueueRegistration(context, registerIntent);
    }

    /**
     * Returns whether Firebase should carry pushes. On EMUI, and on MIUI outside the "XiaomiPre"
     * channel, it gives false while fallbackEnabled is true and follows the push-enabled check
     * otherwise; other ROMs follow the push-enabled check alone.
     */
    public boolean isFcmAvailable() {
        final boolean pushEnabled = ActivityChecks.isPushEnabled(context);
        final String channel = ChannelUtils.readChannelFromApk(Mailtime.getInstance());
        if ((ActivityChecks.romType = ActivityChecks.getRomType()).equals("EMUI")) {
            return fallbackEnabled ? false : pushEnabled;
        } else if ((ActivityChecks.romType = ActivityChecks.getRomType()).equals("MIUI")) {
            if (TextUtils.equals(channel, "XiaomiPre")) {
                return pushEnabled;
            } else {
                return fallbackEnabled ? false : pushEnabled;
            }
        } else {
            return pushEnabled;
        }
    }

    /**
     * When push is enabled, SyncAliasesOnSubscribe runs on an IO thread and its Boolean result
     * reaches initPlatform on the main thread; an error falls back to initPlatform(true). With
     * push off, initPlatform(true) runs directly.
     */
    public void syncAliases() {
        final boolean pushEnabled = ActivityChecks.isPushEnabled(Mailtime.getInstance());
        if (pushEnabled) {
            final SyncAliasesOnSubscribe action = new SyncAliasesOnSubscribe(PushManager.this);
            Observable.fromCallable(action)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SubscribeAction(this), new SubscribeErrorAction(this));
        } else {
            initPlatform(true);
        }
    }
}
