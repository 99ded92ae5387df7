/*
 * Checks what the data layer gives back for rows that do not exist, either an Observable error
 * with a fixed message or null from the synchronous lookups. It also checks the per-account delta
 * cursor: it reads as an empty string until written, and each update replaces the previous value.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.pelmezo.android.fullcloud.parser.model.Delta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import rx.Observable;

/** The not-found answers of the data layer, and the delta cursor it keeps per account. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    @Before
    public void setUp() {
        resetApp();
        signInStored();
    }

    /**
     * toBlocking().single() rethrows an emitted error as a RuntimeException, so the message comes
     * from its cause when there is one. If the Observable emits a value instead, fail ends the
     * test, and the return null only satisfies the compiler.
     */
    private static String errorOf(Observable<?> observable) {
        try {
            observable.toBlocking().single();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        }
        fail("an error was expected");
        return null;
    }

    @Test
    public void missingRowsAreReportedAsErrorsOrNull() {
        DataStore dataStore = DataStore.getInstance();
        // Each missing lookup ends in an error carrying its own message, not an empty result.
        assertEquals("Tag nope not found", errorOf(dataStore.getTag("acc-1", "nope")));
        assertEquals("message not found", errorOf(dataStore.updateMessageBody("no-such-message", "body")));
        assertEquals("not found", errorOf(dataStore.loadMessage("no-such-message")));

        Realm realm = Realm.getDefaultInstance();
        // The synchronous lookups answer null instead of throwing.
        assertNull(MailTimeStore.getInstance().getMessageSync("no-such-message", realm));
        realm.close();
        assertNull(Session.getInstance().getUserByAccountId("no-such-account"));

        // a thread delta of an account that is not signed in is dropped
        Delta delta = new Gson().fromJson("{\"event\":\"create\",\"object\":\"thread\",\"id\":\"x\","
                + "\"attributes\":{\"account_id\":\"other\",\"id\":\"x\"}}", Delta.class);
        assertNull(new DeltasHandler().handleThread(delta));
        // The dropped delta stores nothing under its id.
        assertTrue(!dataStore.threadExists("x"));
    }

    @Test
    public void deltaCursorStartsEmptyAndKeepsTheLatestValue() {
        DataStore dataStore = DataStore.getInstance();
        // An account never written reads as an empty string, not as an error.
        assertEquals("", dataStore.getNylasCursorId("acc-1").toBlocking().single());
        assertEquals("cursor-1", dataStore.updateLatestCursor("acc-1", "cursor-1").toBlocking().single());
        // Each update emits the value stored, and the second one replaces the first.
        assertEquals("cursor-2", dataStore.updateLatestCursor("acc-1", "cursor-2").toBlocking().single());
        assertEquals("cursor-2", dataStore.getNylasCursorId("acc-1").toBlocking().single());
        // Cursors are kept per account, so writing acc-1's leaves acc-2's empty.
        assertEquals("", dataStore.getNylasCursorId("acc-2").toBlocking().single());
    }
}
