/*
 * Registers this device's push tokens with the backend, account by account. onHandleWork reads up
 * to two token and platform pairs and an optional email from the intent. It writes them onto every
 * registered user profile in the Session and saves them once, then calls registerPush.
 * registerPush collects device, locale and install details once, then sends a register or
 * unregister call for one account, for all accounts, or once with no account when nobody is signed
 * in. Every network call is fire-and-forget: success results are dropped and errors are only
 * printed.
 */
package com.pelmezo.android.fullcloud.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.network.retrofit.params.PushUnregisterParams;

import app.mail.audio.ActivityChecks;
import app.mail.model.Account;
import app.mail.model.UserProfile2;
import app.account.callbacks.Analytics;
import app.push.PushManager;
import modules.platform.analytics.common.ChannelUtils;

import java.util.Locale;

import rx.functions.Action1;
import rx.functions.Actions;

public class RegistrationIntentService extends JobIntentService {

    /**
     * Shared error handler for the account subscriptions below; it prints the stack trace, so a
     * failed call is neither retried nor reported to the user.
     */
    private static final Action1<Throwable> ON_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
        }
    };

    /**
     * JobIntentService needs the same job ID for every enqueue to one service class, so the fixed
     * ID 1 must not change between callers; queued intents are then handled one at a time off the
     * main thread.
     */
    public static void enqueueRegistration(Context context, Intent intent) {
        JobIntentService.enqueueWork(
                    context, //context
                    new ComponentName(context, RegistrationIntentService.class),
                    1, //jobId
                    intent);
    }

    /**
     * The tokens are stored on every registered user before any network call; when a second token
     * is present it is registered as the primary one (the job RegistrationWorker does for
     * WorkManager).
     */
    @Override
    public void onHandleWork(Intent intent) {
        // Only the first pair is always expected; the other token, other platform and email extras
        // may be absent, giving null.
        String token = intent.getStringExtra("com.pelmezo.extra.string.pushToken");
        String platform = intent.getStringExtra("com.pelmezo.extra.string.pushPlatform");
        String otherToken = intent.getStringExtra("com.pelmezo.extra.string.otherToken");
        String otherPlatform = intent.getStringExtra("com.pelmezo.extra.string.otherPlatform");
        String email = intent.getStringExtra("com.pelmezo.extra.string.email");

        // When both tokens are null nothing is stored and no network call is made.
        if (token != null || otherToken != null) {
            if (Session.getInstance().hasRegisteredUser()) {
                for (UserProfile2 user : Session.getInstance().getRegisteredUserList()) {
                    // Every user gets the same values, and absent extras overwrite with null; an
                    // intent with only a push token clears each user's other token and platform.
                    user.mToken = token;
                    user.mPlatform = platform;
                    user.mOtherToken = otherToken;
                    user.mOtherPlatform = otherPlatform;
                }
                // Saved once after the loop, so all profiles are persisted in a single write.
                Session.getInstance().storeUserSettings();
            }

            // Example: token "A" on "fcm" plus other token "B" on platform P becomes
            // registerPush("B", P, "fcm", "A"). An other token whose platform is empty is not sent
            // at all.
            if (TextUtils.isEmpty(otherPlatform)) {
                registerPush(token, platform, null, null, email);
            } else {
                registerPush(otherToken, otherPlatform, platform, token, email);
            }
        }
    }


    /**
     * An empty accountEmail means register every account; a non-empty one targets only that
     * account and sends nothing if it is unknown.
     */
    public final void registerPush(String token, String platform, String otherPlatform, String otherToken, String accountEmail) {
        String appVersion = ActivityChecks.getAppVersion();
        String country;
        // From API 24 the country comes from the first entry of the user's locale list, earlier
        // from the default Locale; either can be an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = LocaleList.getDefault().get(0).getCountry();
        } else {
                country = Locale.getDefault().getCountry();

        }

        String deviceID = ActivityChecks.getDeviceId();

        String manufacturer = ActivityChecks.getManufacturer();

        // The values down to the referral code are read once and shared by every per-account call
        // below.
        String instanceId = FirebaseInstanceId.getInstance().getId();
        String advertisingId = Analytics.advertisingId;
        String oaid = Analytics.oaid;

        String deviceType = ActivityChecks.getDeviceType();

        String channel = ChannelUtils.readChannelFromApk(this);

        // The region is "cn" when PushManager's fallback flag is set, otherwise "global".
        String pushRegion = (PushManager.getInstance().fallbackEnabled) ? "cn" : "global";

        // An empty string is sent when no referral code has been saved.
        String referrerCode = SharedPreferencesManager.getString("referral_code","");

        if(Session.getInstance().hasRegisteredUser()){
            if(!TextUtils.isEmpty(accountEmail)){
                // A negative position means the email matches no registered account, and the
                // method then does nothing.
                int accountPos = Session.getInstance().getAccountPosition(accountEmail);
                if(accountPos>=0) {
                    UserProfile2 user = Session.getInstance().getRegisteredUserList().get(accountPos);
                    String accountID = user.mAccount.mAccountId;
                    int syncStatus = user.mNotificationSettings;
                    // 0: notifications turned off for this account
                    if (syncStatus == 0) {
                        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                        PushUnregisterParams params = new PushUnregisterParams();
                        params.setAccountId(accountID);
                        params.setDeviceId(deviceID);
                        params.setClientType("android");
                        manager.service.unregisterPush(params).subscribe(Actions.empty(), ON_ERROR);
                    } else {
                        // Any non-zero setting registers the device, but only 1 sets sync; a
                        // setting of 2 registers with sync false.
                        boolean sync = (1 == syncStatus);
                        // Arguments are positional, so their order must match registerPushDevice
                        // exactly; this branch sends the requested email.
                        MailtimeAPIManager.getInstance().registerPushDevice(accountID, deviceID, manufacturer, instanceId, advertisingId, oaid, "android", platform, "2.4.7.0601", appVersion, country, deviceType, channel, pushRegion, token, otherPlatform, otherToken, accountEmail, sync, referrerCode).subscribe(Actions.empty(), ON_ERROR);
                    }
                }
            }else {
                    // One call per user, each using that user's own account ID, email and
                    // notification setting.
                    for (UserProfile2 user : Session.getInstance().getRegisteredUserList()) {
                        Account account = user.mAccount;
                        String accountID = account.mAccountId;
                        String userEmail = account.mEmailAddress;
                        int syncStatus = user.mNotificationSettings;
                        // 0: notifications turned off for this account
                        if (syncStatus == 0) {
                            MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
                            PushUnregisterParams params = new PushUnregisterParams();
                            params.setAccountId(accountID);
                            params.setDeviceId(deviceID);
                            params.setClientType("android");
                            manager.service.unregisterPush(params).subscribe(Actions.empty(), ON_ERROR);
                        } else {
                            boolean sync = (1 == syncStatus);
                            // Unlike the single-account branch, each call carries the account's
                            // own email address instead of the accountEmail argument.
                            MailtimeAPIManager.getInstance().registerPushDevice(accountID, deviceID, manufacturer, instanceId, advertisingId, oaid, "android", platform, "2.4.7.0601", appVersion, country, deviceType, channel, pushRegion, token, otherPlatform, otherToken, userEmail, sync, referrerCode).subscribe(Actions.empty(), ON_ERROR);
                        }
                    }

                }
            }else {
                // Like the per-account calls above, this call has an error handler.
                MailtimeAPIManager.getInstance().registerPushDevice(null, deviceID, manufacturer, instanceId, advertisingId, oaid, "android", platform, "2.4.7.0601", appVersion, country, deviceType, channel, pushRegion, token, otherPlatform, otherToken, accountEmail, false, referrerCode)
                        .subscribe(new Action1<Void>() {
                            // With no registered user the device is registered under a null
                            // account ID with sync false, and its success result is ignored.
                            @Override
                            public void call(Void aVoid) {

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
}
