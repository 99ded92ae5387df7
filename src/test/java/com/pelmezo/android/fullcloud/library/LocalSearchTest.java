/*
 * Stores two inbox threads for acc-1, an older report thread with one participant and a newer
 * lunch thread with another. It then runs MailTimeStore's callback-based local search and collects
 * the ids it returns, checking matches by subject word, by participant address or name, and the
 * newest-first order when both threads match.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mail.model.Contact;
import app.mail.model.ConversationThread;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;
import app.sync.request.Callback;

/** Local search finds a stored thread by its subject and by a participant. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    @Before
    public void setUp() {
        resetApp();
        UserProfile2 user = signInStored();
        // t1 is older at 1000 and t2 newer at 2000, which fixes the expected order when both
        // match.
        List<MailThread> threads = Arrays.asList(
                thread("t1", "Quarterly report", 1000, true,
                        Contact.create("bob@example.com", "Bob Stone"), INBOX),
                thread("t2", "Lunch on Friday", 2000, false,
                        Contact.create("alice@example.org", "Alice Wong"), INBOX));
        // Blocking on the write ensures both threads are stored before any search runs.
        DataStore.getInstance().updateThreadsAndReload(threads, user, INBOX, true, -1)
                .toBlocking().single();
    }

    /**
     * Either callback sets the flag, and waitFor polls it for up to 10000 ms. An error leaves the
     * list empty, so here an error reads the same as no match. A one-element array is used because
     * the anonymous class can only capture effectively final locals.
     */
    private static List<String> search(String text) throws InterruptedException {
        final boolean[] done = new boolean[1];
        final List<String> ids = new ArrayList<>();
        MailTimeStore.getInstance().searchLocalThreads(text, new Callback<List<ConversationThread>>() {
            @Override
            public void onSuccess(List<ConversationThread> threads) {
                for (ConversationThread thread : threads) {
                    ids.add(thread.mThreadId);
                }
                done[0] = true;
            }

            @Override
            public void onError(Exception e) {
                done[0] = true;
            }
        }, "acc-1");
        waitFor("the search results", () -> done[0], 10000);
        return ids;
    }

    @Test
    public void findsThreadsBySubjectAndParticipant() throws Exception {
        assertEquals(Arrays.asList("t1"), search("Quarterly"));
        // Part of a participant's address is enough to match.
        assertEquals(Arrays.asList("t2"), search("alice@example"));
        assertEquals(Arrays.asList("t1"), search("Bob Stone"));
        // me@example.com takes part in both: newest first
        assertEquals(Arrays.asList("t2", "t1"), search("me@example.com"));
        // Text found nowhere gives an empty list.
        assertTrue(search("nothing like this").isEmpty());
    }
}
