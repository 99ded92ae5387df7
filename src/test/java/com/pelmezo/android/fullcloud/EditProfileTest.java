/*
 * Seeds a server account, registers it locally with a blank name, and follows the app from the
 * tutorial screen into the profile editor. The intent that the tutorial starts is passed straight
 * into the editor, so the account id extra is what links the two screens. The test saves a typed
 * name and checks it on the current user, then restarts the app and checks that both the account
 * and the user still carry it.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user without a name is asked for one during the first sync, and the name is kept. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before any activity is built, because the tutorial is set up
        // inside the test.
        grantStartPermissions();
    }

    @Test
    public void aUserWithoutANameIsAskedForOneAndTheNameIsSaved() {
        BackendState.Account seeded = server.state.seed("dave@icloud.com", "secret", 1);
        Account fetched = fetchAccount(seeded.id);
        // The fetched account is rebuilt field by field with only the name replaced by an empty
        // string, so the registered user starts without a name and every other field matches the
        // server.
        register(new Account(fetched.mAccountId, fetched.mEmailAddress, fetched.mProvider, fetched.mOrganizationUnit,
                "", fetched.mSyncState, fetched.mSyncProgress));

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        // setup() runs the tutorial through create, start and resume, and getNextStartedActivity
        // then returns the intent it launched from those callbacks.
        Intent ask = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), ask.getComponent().getClassName());
        // The editor is built from this same intent, so the account id it opens must be the seeded
        // one.
        assertEquals(seeded.id, ask.getStringExtra("com.pelmezo.android.extra.accountId"));

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, ask).setup().get();
        edit.nameInput.setText("Dave Doe");
        // The enabled state is asserted before the click, so a disabled button fails here rather
        // than later at the name check.
        assertTrue(edit.doneButton.button.isEnabled());
        edit.doneButton.button.performClick();
        assertTrue(edit.isFinishing());
        // The in-memory user already holds the new name before any restart.
        assertEquals("Dave Doe", Session.getInstance().getCurrentUser().mUser.mName);

        // A new session reads the users back from the store.
        restartApp();
        // After the restart both copies of the name must come back: the one on mAccount and the
        // one on mUser.
        assertEquals("Dave Doe", Session.getInstance().getCurrentUser().mAccount.mName);
        assertEquals("Dave Doe", Session.getInstance().getCurrentUser().mUser.mName);
    }
}
