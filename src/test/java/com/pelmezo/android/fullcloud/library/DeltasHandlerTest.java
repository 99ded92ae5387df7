/*
 * Feeds DeltasHandler hand-built deltas for one thread id, in the order modify-before-create,
 * create, modify, delete, and checks the Realm store after each. handleThread returns the thread
 * it applied, or null when it drops or deletes. Each step calls drainDataStore before reading
 * back, so the handler's writes have finished when MainTimeStore's list queries run per list type.
 */
package com.pelmezo.android.fullcloud.library;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelmezo.android.fullcloud.parser.model.Delta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import io.realm.Realm;

/** Thread deltas applied by DeltasHandler create, update, move and delete the stored thread. */
@RunWith(RobolectricTestRunner.class)
public class DeltasHandlerTest {

    @Before
    public void setUp() {
        // The deltas use account acc-1, which must be signed in: ErrorPathsTest shows a thread
        // delta for another account is dropped.
        resetApp();
        signInStored();
    }

    /**
     * Label names and display names are pasted into the JSON unescaped, so they must not contain
     * quotes.
     */
    private static String label(MailLabel label) {
        return "{\"name\":\"" + label.mName + "\",\"id\":\"" + label.mId + "\",\"display_name\":\""
                + label.mDisplayName + "\",\"object\":\"label\",\"account_id\":\"acc-1\"}";
    }

    /**
     * Always thread th-1, so successive deltas act on one stored row. Only the event, subject,
     * last timestamp and label change; the first timestamp stays 1000.
     */
    private static Delta delta(String event, String subject, long lastTimestamp, MailLabel label) {
        String attributes = "{\"account_id\":\"acc-1\",\"id\":\"th-1\",\"object\":\"thread\","
                + "\"labels\":[" + label(label) + "],\"unread\":true,\"starred\":false,\"important\":true,"
                + "\"subject\":\"" + subject + "\",\"last_message_timestamp\":" + lastTimestamp
                + ",\"first_message_timestamp\":1000,\"participants\":[{\"name\":\"Bob\",\"email\":\"bob@example.com\"}],"
                + "\"snippet\":\"hello\",\"messages\":[],\"version\":2}";
        return new Gson().fromJson("{\"event\":\"" + event + "\",\"object\":\"thread\",\"id\":\"th-1\","
                + "\"attributes\":" + attributes + "}", Delta.class);
    }

    /**
     * getInitialThreadsFromDB filters by account acc-1 and list type, using a Realm opened and
     * closed here.
     */
    private static List<MailThread> list(int listType) {
        Realm realm = Realm.getDefaultInstance();
        List<MailThread> threads = MailTimeStore.getInstance().getInitialThreadsFromDB("acc-1", listType, realm);
        realm.close();
        return threads;
    }

    @Test
    public void deltasCreateUpdateMoveAndDeleteAThread() throws Exception {
        DeltasHandler handler = new DeltasHandler();

        // a modify for a thread that is not stored is dropped
        assertNull(handler.handleThread(delta("modify", "Unknown", 1500, INBOX)));
        drainDataStore();
        assertFalse(DataStore.getInstance().threadExists("th-1"));

        // A create returns the thread, and after draining it is the only one in the all-threads
        // list.
        assertNotNull(handler.handleThread(delta("create", "Plans", 1500, INBOX)));
        drainDataStore();
        List<MailThread> inbox = list(MailTimeStore.ALL_LIST_UI);
        assertEquals(1, inbox.size());
        assertEquals("Plans", inbox.get(0).mSubject);

        // modify: new subject, and moved from the inbox to the archive
        MailThread modified = handler.handleThread(delta("modify", "Plans v2", 2500, ARCHIVE));
        // The returned thread already has the new subject before the write is drained.
        assertEquals("Plans v2", modified.mSubject);
        drainDataStore();
        // Replacing INBOX with ARCHIVE moves the thread out of the all-threads list and into the
        // archive list, so list membership follows the labels.
        assertTrue(list(MailTimeStore.ALL_LIST_UI).isEmpty());
        List<MailThread> archive = list(MailTimeStore.ARCHIVE_LIST_UI);
        assertEquals(1, archive.size());
        assertEquals("Plans v2", archive.get(0).mSubject);
        assertEquals(2500, archive.get(0).mLastMessageTimestamp);

        // delete
        assertNull(handler.handleThread(delta("delete", "", 0, ARCHIVE)));
        drainDataStore();
        // A delete returns null just like a dropped modify; only the existence check tells them
        // apart.
        assertFalse(DataStore.getInstance().threadExists("th-1"));
        assertTrue(list(MailTimeStore.ARCHIVE_LIST_UI).isEmpty());
    }
}
