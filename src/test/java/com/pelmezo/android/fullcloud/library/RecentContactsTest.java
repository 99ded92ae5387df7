/*
 * Checks the ranking of people who take part in important threads. A signed-in user's threads are
 * written through DataStore. The participant counts are then read back through MailTimeStore as a
 * sorted set of email-to-count entries, and through DataStore's recent-contact lookup. The test
 * asserts the order, the counts and that entries with equal counts are all kept.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;

/** DataStore counts participants of the important inbox threads, most frequent first. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsTest {

    @Test
    public void mostFrequentParticipantsComeFirstAndTiesAreKept() {
        resetApp();
        UserProfile2 user = signInStored();
        Contact bob = Contact.create("bob@example.com", "Bob");
        Contact carol = Contact.create("carol@example.com", "Carol");
        Contact dan = Contact.create("dan@example.com", "Dan");
        List<MailThread> threads = Arrays.asList(
                thread("t1", "One", 1000, true, bob, INBOX),
                thread("t2", "Two", 2000, true, bob, INBOX),
                thread("t3", "Three", 3000, true, carol, SENT),
                thread("t4", "Four", 4000, true, dan, INBOX),
                thread("t5", "Not important", 5000, false, carol, INBOX));
        // Blocking on the single emitted result makes sure the threads are stored before the
        // ranking is read; single() fails if the update emits no item or more than one.
        DataStore.getInstance().updateThreadsAndReload(threads, user, INBOX, true, -1)
                .toBlocking().single();

        // The limit of 10 is above the four distinct participants, so the limit cuts nothing and
        // all counted entries come back.
        SortedSet<Map.Entry<String, Integer>> ranked =
                MailTimeStore.getInstance().loadRecentThreads(user, 10).toBlocking().single();
        List<String> emails = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // The set's iteration order is the ranking, so both lists keep that order for the
        // position-based asserts below.
        for (Map.Entry<String, Integer> entry : ranked) {
            emails.add(entry.getKey());
            counts.add(entry.getValue());
        }
        // me takes part in all four important threads, bob in two, carol and dan in one each
        assertEquals(Arrays.asList(4, 2, 1, 1), counts);
        // Only the first two places are checked because carol and dan tie at 1, and the order
        // between them is not asserted.
        assertEquals(Arrays.asList("me@example.com", "bob@example.com"), emails.subList(0, 2));
        // Four entries prove that both tied entries survive; a set ordered by count alone would
        // have folded them into one.
        assertEquals(4, emails.size());

        // only the newest thread counted
        assertEquals(2, DataStore.getInstance().loadRecentContacts(user, 1).toBlocking().single().size());
    }
}
