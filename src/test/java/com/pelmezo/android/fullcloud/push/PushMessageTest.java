/*
 * Drives incoming pushes for a signed-in account through the FCM service and the Aliyun receiver.
 * A bus listener and a local broadcast receiver record what the push handling sends out, and
 * NotificationManager's shadow shows what was posted. Each test resets the app, signs in, clears
 * the dirty flag and registers both listeners, and tearDown unregisters them and stops the server.
 */
package com.pelmezo.android.fullcloud.push;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.fullcloud.ConversationActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.push.alipush.AliPushReceiver;
import com.pelmezo.android.fullcloud.push.gcm.MailTimeFcmListenerService;
import com.pelmezo.android.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.UserProfile2;
import h.h.a.a.tags.bus.BusHolder;
import h.h.a.a.tags.model.SyncMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An incoming push for a signed-in account: the timeline is marked dirty, a sync is asked for on
 * the bus, the new message is broadcast, and a notification that opens the conversation is shown
 * as the account's setting says.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    StubServer server;
    UserProfile2 user;
    /**
     * SyncMessage events posted on the bus, collected by busListener.
     */
    final List<SyncMessage> syncs = new ArrayList<>();
    /**
     * Local broadcasts of the new-message action, collected by newMessageReceiver.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    final Object busListener = new Object() {
        @Subscribe
        public void onSync(SyncMessage message) {
            syncs.add(message);
        }
    };
    final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = startServer();
        resetApp();
        // The account is signed in against the running stub server, so the stub server has to be
        // started first.
        user = user(signIn(server, "ann@mail.example", 1));
        // The flag is cleared first, so a true value later shows the push set it.
        SharedPreferencesManager.putBoolean("dirty_timeline", false);
        BusHolder.getBus().register(busListener);
        LocalBroadcastManager.getInstance(context()).registerReceiver(newMessageReceiver, new IntentFilter("com.pelmezo.intent.newMsg"));
    }

    @After
    public void tearDown() {
        // Both listeners are unregistered, so one test's listener does not collect events from the
        // next test.
        BusHolder.getBus().unregister(busListener);
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(newMessageReceiver);
        server.stop();
    }

    @Test
    public void fcmMessageForAnAllAccountShowsANotificationThatOpensTheConversation() {
        deliverFcm("thread-1");

        assertAskedForSync();
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        assertOpensTheConversation(notifications.get(0), "thread-1");
    }

    @Test
    public void eachThreadsNotificationOpensItsOwnThread() {
        deliverFcm("thread-1");
        // The first push's notification opens thread-1 before the second push arrives.
        assertOpensTheConversation(notifications().get(0), "thread-1");

        deliverFcm("thread-2");

        // After the second push, the first notification the manager reports must open thread-2 and
        // not keep thread-1's intent.
        assertOpensTheConversation(notifications().get(0), "thread-2");
    }

    @Test
    public void fcmMessageForANoneAccountShowsNoNotificationButAsksForSync() {
        user.mNotificationSettings = UserProfile2.NO_NOTIFICATION;
        // The setting is stored, so the push handling reads NO_NOTIFICATION and not the default.
        Session.getInstance().storeUserSettings();

        deliverFcm("thread-1");

        assertAskedForSync();
        // With notifications off, the sync, the flag and the broadcast still happen, but nothing
        // is shown.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aliyunMessageDoesWhatTheFcmOneDoes() throws Exception {
        // The Aliyun payload carries the same fields as the FCM extras, minus read and important,
        // as one JSON string.
        JSONObject content = new JSONObject()
                .put("thread_id", "thread-1")
                .put("account_id", user.mAccount.mAccountId)
                .put("msg_id", "msg-1")
                .put("subject", "Lunch")
                .put("snippet", "At noon?")
                .put("sender", SENDERS);
        Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE)
                .putExtra(MessageReceiver.EXTRA_TYPE, "message")
                .putExtra("id", "ali-1")
                .putExtra("content", content.toString());
        // The receiver is called directly with a message-type intent, much as the push SDK would
        // deliver it.
        new AliPushReceiver().onReceive(context(), intent);
        // Idling the main looper runs the work the receiver posted, so the asserts see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertAskedForSync();
        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        assertOpensTheConversation(notifications.get(0), "thread-1");
    }

    /**
     * A JSON array of sender objects, passed as a string in both push paths.
     */
    static final String SENDERS = "[{\"email\":\"bob@mail.example\",\"name\":\"Bob\"}]";

    /**
     * Every extra is a string, including read and important, as FCM data messages carry them.
     */
    void deliverFcm(String threadId) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("thread_id", threadId)
                .putExtra("account_id", user.mAccount.mAccountId)
                .putExtra("msg_id", "msg-1")
                .putExtra("subject", "Lunch")
                .putExtra("snippet", "At noon?")
                .putExtra("sender", SENDERS)
                .putExtra("read", "false")
                .putExtra("important", "false");
        // The service is created and started with the intent, so it handles the message as it
        // would when the system starts it.
        Robolectric.buildService(MailTimeFcmListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The broadcast checks expect thread-1, msg-1 and exactly one event, so this helper only fits
     * tests that delivered a single push for thread-1.
     */
    void assertAskedForSync() {
        assertTrue("timeline not marked dirty", SharedPreferencesManager.getBoolean("dirty_timeline", false));
        assertEquals("sync requests", 1, syncs.size());
        assertEquals("new-message broadcasts", 1, broadcasts.size());
        assertEquals("thread-1", broadcasts.get(0).getStringExtra("threadId"));
        assertEquals(user.mAccount.mAccountId, broadcasts.get(0).getStringExtra("accountId"));
        assertEquals("msg-1", broadcasts.get(0).getStringExtra("messageId"));
    }

    void assertOpensTheConversation(Notification notification, String threadId) {
        // The shadow gives back the intent saved in the notification's pending intent, which is
        // the intent that would be launched on tap.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(threadId, opened.getStringExtra("threadId"));
        assertEquals(user.mAccount.mAccountId, opened.getStringExtra("accountId"));
        assertTrue(opened.getBooleanExtra("from_notification", false));
    }

    /**
     * Every notification posted through the app's NotificationManager, as recorded by its shadow.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
