/*
 * Covers the two log-out paths. The logout button on one account's UserSettingActivity removes
 * only that account and makes the other account current. SettingsActivity.logOut removes every
 * account and restarts MainActivity in a cleared task, which in turn must hand over to
 * TutorialActivity.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.UserProfile2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log out of one account leaves the other signed in; log out of all returns to the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogOutTest extends ServerTest {

    @Test
    public void logOutOfOneAccountLeavesTheOtherSignedIn() {
        UserProfile2 ann = user(signIn(server, "ann@mail.example", 1));
        UserProfile2 bob = user(signIn(server, "bob@mail.example", 1));

        UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class,
                UserSettingActivity.createIntent(RuntimeEnvironment.getApplication(), ann.mAccount.mAccountId)).setup().get();
        // The log-out runs synchronously: the assertions that follow need no waiting.
        screen.findViewById(R.id.logout).performClick();

        assertEquals(1, Session.getInstance().getRegisteredUserList().size());
        assertEquals(bob.mAccount.mAccountId, Session.getInstance().getCurrentUser().mAccount.mAccountId);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logOutOfAllReturnsToTheTutorial() {
        user(signIn(server, "ann@mail.example", 1));
        user(signIn(server, "bob@mail.example", 1));
        SettingsActivity settings = startSettings();

        // logOut is static and is given the activity that will start MainActivity and be finished.
        SettingsActivity.logOut(settings);

        assertFalse(Session.getInstance().hasRegisteredUser());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested by masking, since the intent may carry other flags as well.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // With no account left the main screen hands over to the tutorial and finishes in onCreate,
        // so the rest of its start-up does not run.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }
}
