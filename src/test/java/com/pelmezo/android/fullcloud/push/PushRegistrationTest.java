/*
 * Checks that signed-in accounts register their push token with the stub server. The platform is
 * alipush by default, fcm after a new FCM token, and huawei on an EMUI build. Choosing no
 * notifications removes the registration, and logging out drops the account's Aliyun alias.
 * Registration runs as enqueued work under the shadowed JobIntentService, so each test runs that
 * work before reading the server's registration for an account.
 */
package com.pelmezo.android.fullcloud.push;

import com.pelmezo.android.fullcloud.ServerTest;
import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.pelmezo.android.fullcloud.StartTestSupport;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.push.gcm.MailTimeInstanceIDListenerService;
import com.pelmezo.android.stubserver.StubServer;

import java.util.HashSet;
import java.util.Set;

import app.mail.model.UserProfile2;
import app.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Registration with the push service host. Robolectric has no Play services, so push is off and
 * the app's platform is Aliyun (its stand-in gives the device token); a new FCM token comes
 * through the FCM listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowJobIntentService.class)
public class PushRegistrationTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // At start-up, as TutorialActivity does: sets the push platform up.
        PushManager.getInstance().syncAliases();
    }

    @Test
    public void signingInRegistersTheAccountsTokenWithTheServer() {
        UserProfile2 user = user(signIn(server, "ann@mail.example", 1));
        // As the inbox does once an account is signed in.
        PushManager.getInstance().registerToken(null);
        // The registration is queued as work, which reaches the server only when run here.
        runEnqueuedWork();

        // The token registered for alipush is the device id of the Aliyun cloud push service.
        String token = PushServiceFactory.getCloudPushService().getDeviceId();
        assertNotNull(token);
        JsonObject registration = registration(server, user.mAccount.mAccountId);
        assertNotNull("not registered", registration);
        assertEquals("alipush", registration.get("platform").getAsString());
        assertEquals(token, registration.get("push_token").getAsString());
        assertEquals("ann@mail.example", registration.get("email").getAsString());
        assertEquals("android", registration.get("client_type").getAsString());
        // The default setting is "all", which is not "important only".
        assertFalse(registration.get("important_push").getAsBoolean());
        // The registered token is also kept on the session's user record.
        assertEquals(token, Session.getInstance().getUserByAccountId(user.mAccount.mAccountId).mToken);
    }

    @Test
    public void aRestartedAppWithASignedInUserRegistersItsToken() {
        UserProfile2 user = user(signIn(server, "ann@mail.example", 1));

        // The app starts again with ann signed in, and opens the inbox.
        restartApp();
        // Calling onCreate runs the application's start-up again, as on a fresh launch.
        RuntimeEnvironment.getApplication().onCreate();
        startMain();
        // The start-up registration is queued asynchronously, so the test waits until work is
        // enqueued before running it.
        waitFor("the token's registration", () -> !enqueued.isEmpty(), 20000);
        runEnqueuedWork();

        JsonObject registration = registration(server, user.mAccount.mAccountId);
        assertNotNull("not registered", registration);
        assertEquals("alipush", registration.get("platform").getAsString());
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), registration.get("push_token").getAsString());
    }

    @Test
    public void choosingNoNotificationsUnregistersTheAccount() {
        UserProfile2 user = user(signIn(server, "ann@mail.example", 1));
        PushManager.getInstance().registerToken(null);
        runEnqueuedWork();
        // The account is registered first, so the later null shows the registration was removed
        // and did not simply fail to appear.
        assertNotNull(registration(server, user.mAccount.mAccountId));

        // As UserSettingActivity does when the choice changes to "none".
        user.mNotificationSettings = UserProfile2.NO_NOTIFICATION;
        Session.getInstance().storeUserSettings();
        // Passing the account's email after storing the none setting removes that account's
        // registration on the server.
        PushManager.getInstance().registerToken(user.mAccount.mEmailAddress);
        runEnqueuedWork();

        assertNull("still registered", registration(server, user.mAccount.mAccountId));
    }

    @Test
    public void loggingOutDropsTheAccountsPushAlias() {
        UserProfile2 user = user(signIn(server, "ann@mail.example", 1));
        String accountId = user.mAccount.mAccountId;
        // Signing in added the account id as a push alias.
        assertTrue(aliases().contains(accountId));

        Session.getInstance().logOut(user);

        assertFalse(aliases().contains(accountId));
    }

    @Test
    public void aNewTokenReRegistersEveryAccount() {
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        UserProfile2 bob = user(signIn(server, "bob@mail.example", 1));

        // FCM hands the new token to its listener service.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-2");
        // The listener service is started with the new-token intent, as FCM would start it.
        Robolectric.buildService(MailTimeInstanceIDListenerService.class, intent).create().startCommand(0, 1);
        runEnqueuedWork();

        // One new token must reach every signed-in account, each under the fcm platform and its
        // own email.
        for (UserProfile2 user : new UserProfile2[]{ann, bob}) {
            JsonObject registration = registration(server, user.mAccount.mAccountId);
            assertNotNull(user.mAccount.mEmailAddress + " not registered", registration);
            assertEquals("fcm", registration.get("platform").getAsString());
            assertEquals("fcm-token-2", registration.get("push_token").getAsString());
            assertEquals(user.mAccount.mEmailAddress, registration.get("email").getAsString());
        }
    }

    @Test
    public void aHuaweiTokenFromHmsReachesTheServersRegistration() {
        // An EMUI ROM: the platform is Huawei's, set up as a sign-in does.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        UserProfile2 user = user(signIn(server, "ann@mail.example", 1));
        // Aliases are synced again after the override, so the platform is chosen with the EMUI
        // property in place.
        PushManager.getInstance().syncAliases();

        // The inbox connects HMS and asks for a token, which HMS hands to the app's receiver.
        startMain();
        waitFor("the token's registration", () -> !enqueued.isEmpty(), 20000);
        runEnqueuedWork();

        // The Huawei token is read from the app's hms_push preferences, where the receiver stored
        // it.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("hms_push", Context.MODE_PRIVATE)
                .getString("token", null);
        assertNotNull(token);
        JsonObject registration = registration(server, user.mAccount.mAccountId);
        assertNotNull("not registered", registration);
        assertEquals("huawei", registration.get("platform").getAsString());
        assertEquals(token, registration.get("push_token").getAsString());
    }

    /** The aliases the Aliyun push stand-in holds for this device. */
    static Set<String> aliases() {
        // The stored set is copied into a new set, and an absent key gives an empty set, so
        // contains checks are false rather than failing.
        return new HashSet<>(RuntimeEnvironment.getApplication()
                .getSharedPreferences("alicloud_push", Context.MODE_PRIVATE)
                .getStringSet("aliases", new HashSet<String>()));
    }
}
