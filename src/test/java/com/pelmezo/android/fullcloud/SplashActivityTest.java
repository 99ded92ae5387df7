/*
 * Checks where the launcher sends a user, using two splashes in one test. First, with nobody
 * registered, the splash must start the tutorial and finish itself. Then an account is seeded on
 * the stub server, fetched and registered through the shared helpers, and a second splash must
 * start the main screen and finish. The server field comes from ServerTest.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: a new user goes on to the tutorial, a registered one to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Granted before any splash is built, because the splash asks for these at start; the
        // grant holds for both splashes below.
        grantStartPermissions();
    }

    @Test
    public void sendsANewUserToTheTutorialAndARegisteredOneToTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pumps the main looper until the splash has started a screen, and fails after 20 s of
        // wall-clock time.
        Intent next = waitForStarted(splash, 20000);
        // The extra check below uses a default of true, so an absent extra fails it just as a true
        // one does.
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial opens on the provider choice, not on the initial sync.
        assertFalse(next.getBooleanExtra("com.pelmezo.extra.isInitialSync", true));
        assertTrue(splash.isFinishing());

        // The Session from the first half is still in place, so registering here makes this
        // account the current user that the second splash sees.
        BackendState.Account seeded = server.state.seed("ann@icloud.com", "secret", 2);
        register(fetchAccount(seeded.id));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitForStarted(again, 20000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
