/*
 * Saves four threads for acc-1 through DataStore, then reads them back through MailTimeStore's
 * list queries and DataStore's paged load, checking which threads each list holds and that they
 * come newest first by last message timestamp. Labels choose the list and the boolean passed to
 * thread chooses the important or not-important side.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.UserProfile2;
import io.realm.Realm;

/** Threads saved through DataStore come back through MailTimeStore's inbox queries, newest first. */
@RunWith(RobolectricTestRunner.class)
public class InboxQueriesTest {

    /**
     * Profile of acc-1 from signInStored, passed to every DataStore call.
     */
    private UserProfile2 user;

    @Before
    public void setUp() {
        resetApp();
        user = signInStored();
    }

    private static List<String> ids(List<MailThread> threads) {
        List<String> ids = new ArrayList<>();
        for (MailThread thread : threads) {
            ids.add(thread.mThreadId);
        }
        return ids;
    }

    @Test
    public void savedThreadsComeBackNewestFirst() {
        Contact bob = Contact.create("bob@example.com", "Bob");
        // Last timestamps 1000 to 4000, deliberately out of order, with labels INBOX, SENT, INBOX,
        // ARCHIVE and t2 the only one not flagged important.
        List<MailThread> threads = Arrays.asList(
                thread("t1", "Oldest", 1000, true, bob, INBOX),
                thread("t2", "Newer sent", 3000, false, bob, SENT),
                thread("t3", "Middle", 2000, true, bob, INBOX),
                thread("t4", "Archived", 4000, true, bob, ARCHIVE));

        // saved, then the important inbox is read back in the same write
        List<MailThread> reloaded = DataStore.getInstance()
                .updateThreadsAndReload(threads, user, INBOX, true, -1)
                .toBlocking().single();
        // Reloading INBOX with true keeps only important inbox threads, newest first: t3 at 2000
        // before t1 at 1000.
        assertEquals(Arrays.asList("t3", "t1"), ids(reloaded));

        Realm realm = Realm.getDefaultInstance();
        MailTimeStore store = MailTimeStore.getInstance();
        List<MailThread> all = store.getInitialThreadsFromDB("acc-1", MailTimeStore.ALL_LIST_UI, realm);
        // The all-threads list takes t2, t3 and t1 by 3000, 2000, 1000 and leaves out the archived
        // t4.
        assertEquals(Arrays.asList("t2", "t3", "t1"), ids(all));
        assertEquals("Newer sent", all.get(0).mSubject);
        assertEquals(3000, all.get(0).mLastMessageTimestamp);
        assertEquals(Arrays.asList("t3", "t1"),
                ids(store.getInitialThreadsFromDB("acc-1", MailTimeStore.IMPORTANT_LIST_UI, realm)));
        assertEquals(Arrays.asList("t4"),
                ids(store.getInitialThreadsFromDB("acc-1", MailTimeStore.ARCHIVE_LIST_UI, realm)));
        realm.close();


        // the not-important page through DataStore, older than 3500
        assertEquals(Arrays.asList("t2"),
                ids(DataStore.getInstance().loadThreads(user, false, 3500).toBlocking().single()));
    }
}
