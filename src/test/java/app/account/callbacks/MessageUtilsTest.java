/*
 * Robolectric tests of MessageUtils and MessageDetail rules, each run after resetApp so stored
 * messages and the static pendingMessages list from earlier tests don't interfere. A helper builds
 * messages that differ only in local id, server id and date. The tests check how local ids are
 * allocated against stored rows, the local-only and same-message checks, the pending versus failed
 * split, the five-minute gap for time labels, attachment-only detection and when a body fetch is
 * needed.
 */
package app.account.callbacks;

import static com.pelmezo.android.fullcloud.StartTestSupport.resetApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.mail.model.Contact;
import app.mail.model.MailLabel;
import app.mail.model.MessageDetail;
import app.storage.model.MessageDB;
import io.realm.Realm;

/**
 * The rules that the send and store jobs rest on: local ids, pending / failed messages and when a
 * time label is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {

    /**
     * Only the local id, server id and date vary; the date is in seconds, as the timestamp test
     * adds 299 and 300 to it, and every other field is fixed.
     */
    private static MessageDetail message(long localId, String messageId, long dateSeconds) {
        return new MessageDetail(localId, messageId, "acc", "subject", new ArrayList<MailLabel>(),
                Arrays.asList(Contact.create("me@example.com", "Me")), Arrays.asList(Contact.create("you@example.com", "You")),
                null, null, dateSeconds, "thread", new ArrayList<>(), "snippet", "body", "body", false, false);
    }

    @Before
    public void setUp() {
        // The id tests depend on a store that holds only what they insert, and the pending test
        // expects an empty pending list at the start.
        resetApp();
    }

    @Test
    public void localIdsFollowTheHighestStoredOne() {
        Realm realm = Realm.getDefaultInstance();
        // The two rows are stored out of id order (41, then 7), so the next id has to come from
        // the highest stored id, not from the last row inserted.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                MessageDB.fromMessage(message(41L, "server-41", 100L), r);
                MessageDB.fromMessage(message(7L, "server-7", 200L), r);
            }
        });
        realm.close();

        // 41 is the highest stored id, so the first call gives 42; the second gives 43, which
        // shows each call advances past ids already handed out instead of re-reading the stored
        // maximum.
        assertEquals(42L, MessageUtils.nextLocalMessageId());
        assertEquals(43L, MessageUtils.nextLocalMessageId());

        // Local id 7 is already stored, so updateLocalId replaces it; the result 44 follows the 42
        // and 43 handed out just above.
        MessageDetail clash = message(7L, "", 300L);
        MessageUtils.updateLocalId(clash);
        assertEquals(44L, clash.mLocalMessageId);
    }

    @Test
    public void localIdsStartAtOneWithNothingStored() {
        // With nothing stored, the first id handed out is 1.
        assertEquals(1L, MessageUtils.nextLocalMessageId());
    }

    @Test
    public void aMessageWithoutServerIdIsLocalOnly() {
        // A null server id and an empty one are treated the same.
        assertTrue(MessageUtils.isLocalOnly(message(1L, null, 100L)));
        assertTrue(MessageUtils.isLocalOnly(message(1L, "", 100L)));
        assertFalse(MessageUtils.isLocalOnly(message(1L, "server-1", 100L)));
    }

    @Test
    public void sameMessageByServerIdElseByLocalId() {
        // Equal server ids match even when the local ids differ (1 vs 2), and different server ids
        // never match, even when the local ids are equal.
        assertTrue(MessageUtils.isSameMessage(message(1L, "a", 0L), message(2L, "a", 0L)));
        assertFalse(MessageUtils.isSameMessage(message(1L, "a", 0L), message(1L, "b", 0L)));
        // When one side has no server id, the local ids decide: 5 and 5 match even though the
        // other side has server id b, while 5 and 6 don't.
        assertTrue(MessageUtils.isSameMessage(message(5L, "", 0L), message(5L, "b", 0L)));
        assertFalse(MessageUtils.isSameMessage(message(5L, "", 0L), message(6L, "", 0L)));
    }

    @Test
    public void aDraftBeingSentIsNotFailedButOneLeftOutIs() {
        // A message with no server id counts as failed unless a matching message is in
        // pendingMessages.
        MessageDetail draft = message(9L, "", 100L);
        // not in the pending list: failed
        assertTrue(MessageUtils.isFailedOrPending(draft));
        MessageUtils.pendingMessages.add(draft);
        // A separate instance with the same ids is found as pending, so the lookup matches on ids,
        // not on object identity.
        assertFalse(MessageUtils.isFailedOrPending(message(9L, "", 100L)));
        // Removal also matches a distinct instance with equal ids, which empties the list and
        // makes the original draft count as failed again.
        MessageUtils.removePendingMessage(message(9L, "", 100L));
        assertTrue(MessageUtils.pendingMessages.isEmpty());
        assertTrue(MessageUtils.isFailedOrPending(draft));
    }

    @Test
    public void aSentMessageCountsAsFailedOnlyWhenFlagged() {
        MessageDetail sent = message(3L, "server-3", 100L);
        // A message with a server id is not failed by default; only the failToSend flag makes it
        // count.
        assertFalse(MessageUtils.isFailedOrPending(sent));
        sent.failToSend = true;
        assertTrue(MessageUtils.isFailedOrPending(sent));
    }

    @Test
    public void timeIsShownForTheFirstMessageAndAfterFiveMinutes() {
        MessageDetail first = message(1L, "a", 1_700_000_000L);
        // With no previous message, the label is always shown.
        assertTrue(MessageUtils.shouldShowTimestamp(first, null));
        // Dates are in seconds: 299 s after the previous message hides the label, and exactly 300
        // s (five minutes) shows it, so the boundary is inclusive.
        assertFalse(MessageUtils.shouldShowTimestamp(message(2L, "b", 1_700_000_000L + 299), first));
        assertTrue(MessageUtils.shouldShowTimestamp(message(2L, "b", 1_700_000_000L + 300), first));
    }

    @Test
    public void onlyAttachmentsMeansNoSnippetAndAVisibleFile() {
        MessageDetail m = message(1L, "a", 0L);
        // A message with a snippet is not attachment-only, and neither is one with an empty
        // snippet and no attachments.
        assertFalse(MessageUtils.hasOnlyAttachments(m));
        MessageDetail empty = new MessageDetail(1L, "a", "acc", "s", new ArrayList<MailLabel>(), null, null, null, null,
                0L, "t", new ArrayList<>(), "", null, null, false, false);
        assertFalse(MessageUtils.hasOnlyAttachments(empty));
    }

    @Test
    public void aBodyIsFetchedOnlyForAServerMessageWithoutOne() {
        MessageDetail noBody = new MessageDetail(1L, "server", "acc", "s", new ArrayList<MailLabel>(), null, null, null, null,
                0L, "t", new ArrayList<>(), "", null, null, false, false);
        // With a server id and a null body, a fetch is needed; an empty-string body counts as
        // already fetched, and a message without a server id never needs one.
        assertTrue(noBody.needsBodyFetch());
        noBody.mBody = "";
        assertFalse(noBody.needsBodyFetch());
        MessageDetail draft = new MessageDetail(1L, "", "acc", "s", new ArrayList<MailLabel>(), null, null, null, null,
                0L, "t", new ArrayList<>(), "", null, null, false, false);
        assertFalse(draft.needsBodyFetch());
    }
}
