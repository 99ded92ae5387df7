/*
 * Robolectric tests of the ActivityChecks helpers and the ContactSync bookkeeping, both of which
 * keep static state: two system properties for the auth values, the syncedEmails collection and
 * the emailCache map. The @After method resets all four, so values don't carry from one test
 * method into the next. The tests cover activity liveness across finish and destroy, the defaults
 * for unset auth values, a darker status bar shade that keeps alpha, checkNotNull, the migrated
 * flag, sync marking with avatar caching, and sorting by display name.
 */
package app.mail.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.mail.model.Contact;

/**
 * The static checks the screens rely on, and the contact sync's bookkeeping.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChecksAndSyncTest {

    @After
    public void clear() {
        // All four pieces of state are static and live for the whole test process, so clearing
        // them here is what isolates the tests from each other.
        System.clearProperty(ActivityChecks.AUTH_KEY_PROPERTY);
        System.clearProperty(ActivityChecks.AUTH_PASSWORD_PROPERTY);
        ContactSync.syncedEmails.clear();
        ContactEmailCache.emailCache.clear();
    }

    @Test
    public void aFinishedOrDestroyedActivityIsNotAlive() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Repeated to show a second call on a live activity gives the same answer.
        assertTrue(ActivityChecks.isActivityAlive(activity));
        assertTrue(ActivityChecks.isActivityAlive(activity));
        activity.finish();
        // finish alone makes the activity count as not alive, before any destroy happens; null is
        // never alive either.
        assertFalse(ActivityChecks.isActivityAlive(activity));
        assertFalse(ActivityChecks.isActivityAlive(null));
        controller.destroy();
        assertFalse(ActivityChecks.isActivityAlive(activity));
    }

    @Test
    public void theAppSecretsAreEmptyUnlessSet() {
        // With neither property set, both getters return an empty string rather than null.
        assertEquals("", ActivityChecks.getAuthKey());
        assertEquals("", ActivityChecks.getAuthPassword());
        System.setProperty(ActivityChecks.AUTH_KEY_PROPERTY, "k");
        System.setProperty(ActivityChecks.AUTH_PASSWORD_PROPERTY, "p");
        assertEquals("k", ActivityChecks.getAuthKey());
        assertEquals("p", ActivityChecks.getAuthPassword());
    }

    @Test
    public void theStatusBarColourIsADarkerShade() {
        int blue = Color.rgb(30, 136, 229);
        // For the blue (30, 136, 229), the blue channel must drop and alpha must stay the same;
        // the exact darkening factor is not pinned down here.
        int dark = ActivityChecks.darkenColor(blue);
        assertTrue(Color.blue(dark) < Color.blue(blue));
        assertEquals(Color.alpha(blue), Color.alpha(dark));
    }

    @Test(expected = NullPointerException.class)
    public void checkNotNullThrowsOnNull() {
        ActivityChecks.checkNotNull(null, "lifecycle == null");
    }

    @Test
    public void contactsAreMigratedUntilCleared() {
        // Every address counts as migrated until it is cleared, and clearing one address leaves
        // the others migrated.
        assertTrue(ContactSync.isMigrated("me@example.com"));
        ContactSync.clearMigrated("me@example.com");
        assertFalse(ContactSync.isMigrated("me@example.com"));
        assertTrue(ContactSync.isMigrated("other@example.com"));
    }

    @Test
    public void syncingContactsMarksThemSynced() {
        Contact ann = Contact.create("ann@example.com", "Ann");
        ann.mAvatarUrl = "https://example.com/ann.png";
        ContactSync.syncAllContacts(new ArrayList<>(Arrays.asList(ann)));
        // Only addresses passed to syncAllContacts are marked; an address that was never passed in
        // stays unsynced.
        assertTrue(ContactSync.isSynced("ann@example.com"));
        assertFalse(ContactSync.isSynced("bob@example.com"));
        // a synced contact's own avatar is cached under its email
        assertEquals("https://example.com/ann.png", ContactEmailCache.emailCache.get("ann@example.com"));
    }

    @Test
    public void sortContactsOrdersByDisplayName() {
        ArrayList<Contact> list = new ArrayList<>(Arrays.asList(
                Contact.create("c@example.com", "carol"), Contact.create("a@example.com", "Ann"), Contact.create("b@example.com", "")));
        // The input order is carol, Ann, then the nameless contact. The nameless contact ends up
        // between Ann and carol, not first, so an empty name is not compared as empty text, and
        // lower-case carol still comes last.
        ContactSync.sortContacts(list);
        assertEquals("a@example.com", list.get(0).mEmail);
        assertEquals("b@example.com", list.get(1).mEmail);
        assertEquals("c@example.com", list.get(2).mEmail);
    }
}
