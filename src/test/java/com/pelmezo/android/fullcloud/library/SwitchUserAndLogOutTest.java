/*
 * Two accounts are added before each test. The tests then switch the current user by list position
 * and log one user out. Each result is checked in the live Session, in MailTimeStore's stored
 * list, and again after a restart.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.mail.model.UserProfile2;

/** Switching the current user and logging one out, both surviving a restart. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUserAndLogOutTest {

    @Before
    public void setUp() {
        // The users are added a then b; the first assertion of the switch test shows that the last
        // one added becomes the current user.
        resetApp();
        Session.getInstance().addRegisteredUser(account("acc-a", "a@example.com"), "token-a");
        Session.getInstance().addRegisteredUser(account("acc-b", "b@example.com"), "token-b");
    }

    @Test
    public void switchUserMovesTheCurrentUserAndIsRemembered() {
        Session session = Session.getInstance();
        assertEquals("acc-b", session.getCurrentUser().mAccount.mAccountId);

        // Positions follow the order the users were added in, so 0 is acc-a.
        session.switchUser(0);
        assertEquals("acc-a", session.getCurrentUser().mAccount.mAccountId);
        assertEquals(0, session.getCurrentUserPosition());
        // a position past the list end is ignored
        session.switchUser(5);
        assertEquals("acc-a", session.getCurrentUser().mAccount.mAccountId);

        // After the restart, both the chosen user and that user's own token must come back.
        restartApp();
        assertEquals("acc-a", Session.getInstance().getCurrentUser().mAccount.mAccountId);
        assertEquals("token-a", Session.getInstance().getAccessToken());
    }

    @Test
    public void logOutRemovesTheUserFromTheStoredList() {
        Session session = Session.getInstance();
        // acc-a is made current first, so the logout removes the current user and the remaining
        // one must take its place.
        session.switchUser(0);
        UserProfile2 userA = session.getCurrentUser();

        session.logOut(userA);
        assertEquals(1, session.getRegisteredUserList().size());
        // Logout removes the user from the persisted list as well as from Session's list.
        assertEquals(1, MailTimeStore.getInstance().getRegisteredUsers().size());
        assertEquals("acc-b", MailTimeStore.getInstance().getRegisteredUsers().get(0).mAccount.mAccountId);

        // after a restart the remaining user is the current one
        restartApp();
        assertEquals(1, Session.getInstance().getRegisteredUserList().size());
        assertEquals("acc-b", Session.getInstance().getCurrentUser().mAccount.mAccountId);
        // A logged-out account can no longer be looked up by its id, so the lookup gives null.
        assertNull(Session.getInstance().getUserByAccountId("acc-a"));
    }
}
