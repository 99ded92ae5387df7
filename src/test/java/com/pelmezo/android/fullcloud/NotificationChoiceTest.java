/*
 * Checks that choosing important-only notifications on UserSettingActivity stores the choice in
 * the Session's user and sends a new push registration to the server. Work the app queues for
 * JobIntentService is held by the shadow named in @Config. It runs only when the test calls
 * runEnqueuedWork, so registrations reach the server at exactly those points.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.StartTestSupport;
import com.pelmezo.android.stubserver.StubServer;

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

/** Changing an account's notification choice registers the new choice with the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTestSupport.ShadowJobIntentService.class)
public class NotificationChoiceTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs the superclass's @Before methods first, so this runs after ServerTest has
        // started the server and reset the app.
        PushManager.getInstance().syncAliases();
    }

    @Test
    public void changingTheNotificationChoiceRegistersItWithTheServer() {
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        // The first registration is sent while the choice is still the default, so important_push
        // is false; this gives a baseline that the later true value is compared against.
        PushManager.getInstance().registerToken(null);
        runEnqueuedWork();
        assertFalse(registration(server, ann.mAccount.mAccountId).get("important_push").getAsBoolean());

        UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class,
                UserSettingActivity.createIntent(RuntimeEnvironment.getApplication(), ann.mAccount.mAccountId)).setup().get();
        RadioGroup choice = screen.findViewById(R.id.notification_settings);
        // The screen opens on the all-notification option, matching the false flag registered
        // above.
        assertEquals(R.id.all_notification, choice.getCheckedRadioButtonId());

        ((RadioButton) screen.findViewById(R.id.important_notification)).performClick();
        // The screen is finished before the queued work runs. The test therefore relies on the
        // click or the finish having queued the new registration.
        screen.finish();
        runEnqueuedWork();

        assertEquals(UserProfile2.IMPORTANT_NOTIFICATION,
                Session.getInstance().getUserByAccountId(ann.mAccount.mAccountId).mNotificationSettings);
        // registration looks up what the server holds for this account id; a null here means no
        // registration was sent at all.
        JsonObject registration = registration(server, ann.mAccount.mAccountId);
        assertNotNull("not registered", registration);
        assertTrue(registration.get("important_push").getAsBoolean());
        assertEquals("ann@mail.example", registration.get("email").getAsString());
    }
}
