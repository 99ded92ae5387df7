/*
 * Robolectric tests of the mail model classes. They cover how a thread's snippet falls back when a
 * message has no text, what survives a Parcel round trip, how Recipients removes duplicates and
 * moves a contact between lists, how ContactList toggles contacts by address, and how Attachment
 * derives its size text and content type from the file name. Two helpers build a message and a
 * thread with fixed fields, so each test varies only the part it checks.
 */
package app.mail.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.account.callbacks.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the mail models that the stores and screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MailModelTest {

    /**
     * Only the server id, snippet and attachment list vary; the local id is always 1 and the date
     * always 100.
     */
    private static MessageDetail message(String messageId, String snippet, List<Attachment> files) {
        return new MessageDetail(1L, messageId, "acc", "subject", new ArrayList<MailLabel>(),
                Arrays.asList(Contact.create("a@example.com", "A")), Arrays.asList(Contact.create("b@example.com", "B")),
                null, null, 100L, "thread", files, snippet, "body", "body", false, false);
    }

    /**
     * The important argument fills the last boolean before the count, and the parcel test reads
     * that value back as mArchived.
     */
    private static MailThread thread(List<MessageDetail> messages, boolean important) {
        return new MailThread("t1", "acc", "subject", 100L, 50L,
                Arrays.asList(Contact.create("a@example.com", "Ann"), Contact.create("b@example.com", "Bob")),
                "old", new ArrayList<MailLabel>(), messages, true, false, important, 3);
    }

    @Test
    public void snippetFallsBackToAttachmentCountThenNoContent() {
        MailThread t = thread(new ArrayList<MessageDetail>(), false);
        // A non-empty snippet is used as it is.
        t.updateSnippet(message("m1", "hello", new ArrayList<Attachment>()));
        assertEquals("hello", t.mSnippet);

        Attachment file = new Attachment("application/pdf", "a.pdf", "f1", 10L, null, "", Attachment.EMBEDDED_IN_NA, false);
        // An empty snippet with one attachment gives attachmentCountFormat filled with 1.
        t.updateSnippet(message("m2", "", new ArrayList<>(Arrays.asList(file))));
        assertEquals(String.format(MessageUtils.attachmentCountFormat, 1), t.mSnippet);

        // No snippet and no attachments, or no message at all, both give noContentText, and a null
        // message doesn't throw.
        t.updateSnippet(message("m3", "", new ArrayList<Attachment>()));
        assertEquals(MessageUtils.noContentText, t.mSnippet);

        t.updateSnippet(null);
        assertEquals(MessageUtils.noContentText, t.mSnippet);
    }

    @Test
    public void theImportantFlagSurvivesParcelling() {
        MailThread t = thread(new ArrayList<>(Arrays.asList(message("m1", "s", new ArrayList<Attachment>()))), true);
        // The parcel is written and then rewound; without setDataPosition(0), reading would start
        // at the end of the written data.
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        p.setDataPosition(0);
        MailThread back = MailThread.CREATOR.createFromParcel(p);
        p.recycle();
        // The value passed as important comes back as mArchived, and both the message list and its
        // id list come back with one entry, m1.
        assertTrue(back.mArchived);
        assertEquals(1, back.getMessageCount());
        assertEquals("m1", back.getLastMessage().mMessageId);
        assertEquals(Arrays.asList("m1"), back.mMessageIdList);
    }

    @Test
    public void recipientsKeepTheFirstOccurrenceAndMoveBetweenLists() {
        Contact a = Contact.create("a@example.com", "A");
        Contact b = Contact.create("b@example.com", "B");
        Recipients r = new Recipients(Arrays.asList(a), Arrays.asList(b, a), Arrays.asList(b), null);
        // The lists are [a], then [b, a], then [b]. Unique recipients leave out the first list and
        // keep first occurrences, giving b, a. Including the first list gives a, b. firstRecipient
        // is b.
        assertEquals(Arrays.asList(b, a), r.getUniqueRecipients());
        assertEquals(Arrays.asList(a, b), r.getUniqueFromAndRecipients());
        assertEquals(b, r.firstRecipient());

        // Moving a to BCC takes it out of mToList, leaving [b], and an object freshly built from
        // the original lists no longer equals this one.
        r.moveRecipient("a@example.com", TypedRecipient.TYPE_BCC);
        assertEquals(Arrays.asList(b), r.mToList);
        assertEquals(Arrays.asList(a), r.mBccList);
        assertFalse(r.equals(new Recipients(Arrays.asList(a), Arrays.asList(b, a), Arrays.asList(b), null)));
    }

    @Test
    public void noRecipientGivesNull() {
        // With all four lists null, firstRecipient returns null instead of throwing.
        assertNull(new Recipients(null, null, null, null).firstRecipient());
    }

    @Test
    public void contactListAddsOnceAndMovesARepeatToTheEnd() {
        Contact a = Contact.create("a@example.com", "A");
        Contact b = Contact.create("b@example.com", "B");
        // Both constructor arguments are null, and the result is still an empty list that can be
        // toggled.
        ContactList list = new ContactList(null, null);
        list.toggleContact(a);
        list.toggleContact(b);
        // This address differs from a's only in case, so it counts as the same contact: the list
        // stays at two entries, the old one is dropped, the new one with its new name goes to the
        // end, and mContactSet holds the lower-case address.
        list.toggleContact(Contact.create("A@example.com", "A again"));
        assertEquals(2, list.mContacts.size());
        assertEquals("b@example.com", list.mContacts.get(0).mEmail);
        assertEquals("A again", list.mContacts.get(1).mName);
        assertTrue(list.mContactSet.contains("a@example.com"));
    }

    @Test
    public void attachmentSizeAndTypeRules() {
        Attachment file = new Attachment("application/octet-stream", "report.PDF", "f1", 2500L, null, "", Attachment.EMBEDDED_IN_NA, false);
        // 2500 bytes shows as 2 KB and 999 bytes as 0 KB, so the KB value is rounded down, not to
        // the nearest whole number.
        assertEquals("2 KB", file.getSizeText());
        assertEquals("application/pdf", file.getContentType());
        Attachment noExt = new Attachment("application/octet-stream", "README", "f2", 999L, null, "", Attachment.EMBEDDED_IN_NA, false);
        assertEquals("*/*", noExt.getContentType());
        assertEquals("0 KB", noExt.getSizeText());
    }
}
