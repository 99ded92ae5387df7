/*
 * Drives the welcome pager against the ServerTest stub. The pager holds four pages, three tutorial
 * slides then login, and a slide's skip button jumps to the last one. Pager fragments appear
 * asynchronously, so helpers poll the fragment manager for an instance with a view before touching
 * it. Login takes two steps: the address is sent first and the password field appears only after
 * the server answers; the second tap signs in and starts MainActivity.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.StubServer;

import app.conversation.ui.LoginFragment;
import app.conversation.ui.TutorialSlideFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The welcome pager: three tutorial slides, then the login page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLoginTest extends ServerTest {
    private WelcomeActivity welcome;

    @Before
    public void setUp() throws Exception {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Polls for up to 10000 ms until find sees a laid-out fragment of the type, then calls find
     * again because the condition keeps no result.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        waitFor("a " + type.getSimpleName(), () -> find(type) != null, 10000);
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment fragment : welcome.getSupportFragmentManager().getFragments()) {
            // A fragment with no view is attached but not yet laid out. It is skipped because
            // callers click views inside it.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Skips the slides and returns the login page. */
    private LoginFragment skipToLogin() {
        // Four pages: three slides plus login, so skipping from index 0 lands on index 3.
        assertEquals(4, welcome.pagerAdapter.getCount());
        assertEquals(0, welcome.pager.getCurrentItem());
        TutorialSlideFragment slide = shown(TutorialSlideFragment.class);
        slide.getView().findViewById(R.id.skip).performClick();
        assertEquals(3, welcome.pager.getCurrentItem());
        return shown(LoginFragment.class);
    }

    @Test
    public void thePagerEndsOnTheLoginPageWhichSignsInByPassword() {
        server.state.seed("lena@icloud.com", "secret", 2);
        LoginFragment login = skipToLogin();
        View root = login.getView();
        EditText password = root.findViewById(R.id.password_input);
        // The password stays hidden until the address has been looked up on the server.
        assertEquals(View.GONE, password.getVisibility());

        // The address is looked up on the server: a password provider asks for the password.
        ((EditText) root.findViewById(R.id.email_input)).setText("lena@icloud.com");
        root.findViewById(R.id.auth).performClick();
        waitFor("the password field", () -> password.getVisibility() == View.VISIBLE, 20000);

        password.setText("secret");
        root.findViewById(R.id.auth).performClick();
        // Sign-in goes through the server, so the MainActivity start is awaited for up to 30000
        // ms.
        Intent next = waitForStarted(welcome, 30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lena@icloud.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
        // The welcome registration reaches the stub after MainActivity starts, so it is awaited on
        // its own.
        waitFor("the welcome registration", () -> server.state.welcomed.contains("lena@icloud.com"), 20000);
    }

    @Test
    public void anEmptyAddressIsRefused() {
        LoginFragment login = skipToLogin();
        View root = login.getView();
        root.findViewById(R.id.auth).performClick();
        // Idling the main looper for two seconds gives any pending work time to run before the
        // test asserts that nothing changed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertEquals(View.GONE, root.findViewById(R.id.password_input).getVisibility());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(!Session.getInstance().hasRegisteredUser());
    }
}
