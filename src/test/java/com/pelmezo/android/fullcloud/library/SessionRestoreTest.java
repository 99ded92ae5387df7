/*
 * Checks that a user added through Session is persisted. A duplicate account is refused without
 * touching the stored record, and after a restart the user comes back as the current user with its
 * token.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.mail.model.UserProfile2;

/** A user added through Session is kept in the user list and is the current user after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    @Before
    public void setUp() {
        // Each test starts from an empty store, which the first assertion relies on.
        resetApp();
    }

    @Test
    public void addedUserIsKeptAndRestoredAfterRestart() {
        assertFalse(Session.getInstance().hasRegisteredUser());

        assertTrue(Session.getInstance().addRegisteredUser(
                account("acc-1", "me@example.com"), "token-1"));
        // the same account a second time is refused
        assertFalse(Session.getInstance().addRegisteredUser(
                account("acc-1", "me@example.com"), "token-2"));
        // The refused second add leaves a single stored record rather than two.
        assertEquals(1, MailTimeStore.getInstance().getRegisteredUsers().size());

        restartApp();

        // The instance is fetched again after the restart, so the values read come from the
        // persisted state and not from the old object.
        Session session = Session.getInstance();
        assertTrue(session.hasRegisteredUser());
        assertEquals(1, session.getRegisteredUserList().size());
        UserProfile2 user = session.getCurrentUser();
        assertEquals("acc-1", user.mAccount.mAccountId);
        assertEquals("me@example.com", user.mAccount.mEmailAddress);
        // The refused call's token-2 did not overwrite the first token.
        assertEquals("token-1", session.getAccessToken());
        // The bearer form is the stored token with the "Bearer " prefix.
        assertEquals("Bearer token-1", session.getBearerAccessToken());
        // With one user the current position is 0.
        assertEquals(0, session.getCurrentUserPosition());
        assertTrue(session.isMe("me@example.com"));
    }
}
