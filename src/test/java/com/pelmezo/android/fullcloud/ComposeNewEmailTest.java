/*
 * Tests the new e-mail screen under Robolectric, with a signed-in account and two stored contacts.
 * Chips are added either by typing and picking the first suggestion or by pressing done on a typed
 * address. The done menu item then finishes the screen with a Recipients parcel and the subject.
 * One test feeds that result into the conversation screen the way the main screen would, then
 * waits for the server to receive the mail; another checks that invalid addresses never become
 * chips or selected contacts.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonElement;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.conversation.ContactItem;
import app.mail.model.Contact;
import app.mail.model.Recipient;
import app.mail.model.Recipients;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new e-mail: recipients picked as chips, a subject, then the composer. */
@RunWith(RobolectricTestRunner.class)
public class ComposeNewEmailTest extends ServerTest {
    /**
     * The account signed in for each test; its id picks out this account's messages among
     * everything the server holds.
     */
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        account = signIn(server, "me@mail.example", 4);
        // (The app's address check takes top-level domains of 2 to 6 letters, so not ".example".)
        // Stored as a contact sync stores each contact the server gives (ContactSync.fetchContacts).
        Session.getInstance().persistContact(Contact.create("ann.lee@mail.test", "Ann Lee"));
        Session.getInstance().persistContact(Contact.create("bob.ray@mail.test", "Bob Ray"));
        // Confirms both contacts can be read from the session before any test types, since picking
        // a chip relies on them appearing as suggestions.
        assertTrue(emails(Session.getInstance().getContacts())
                .containsAll(Arrays.asList("ann.lee@mail.test", "bob.ray@mail.test")));
    }

    /**
     * Maps contacts to their addresses in list order, so tests can compare order as well as
     * content.
     */
    private static List<String> emails(List<? extends Contact> contacts) {
        List<String> emails = new ArrayList<>();
        for (Contact contact : contacts) {
            emails.add(contact.mEmail);
        }
        return emails;
    }

    /** Opens the screen as the main screen's compose button does. */
    private ComposeNewEmailActivity open() {
        Intent intent = ComposeNewEmailActivity.createIntent(RuntimeEnvironment.getApplication(), null, null);
        return Robolectric.buildActivity(ComposeNewEmailActivity.class, intent).setup().get();
    }

    /** Types into the chips field and picks the first suggestion. */
    private void pick(ComposeNewEmailActivity activity, String typed) {
        activity.chipsInput.editText.setText(typed);
        // Setting the text is enough to show the suggestion list; if it doesn't appear, the
        // assertion message names what was typed.
        assertEquals("suggestions for " + typed, View.VISIBLE, activity.chipsInput.filterListView.getVisibility());
        // Position 0 picks the top suggestion without a real row view.
        activity.chipsInput.filterListView.performItemClick(null, 0, 0);
    }

    @Test
    public void twoChipsAndASubjectOpenTheComposerAndTheMailReachesTheServerWithBoth() {
        ComposeNewEmailActivity activity = open();
        pick(activity, "Ann");
        // Matching works both on a name prefix and on part of an address.
        pick(activity, "bob.ray");
        assertEquals(2, activity.chipsInput.chips.size());
        // selectedContacts keeps the order of the picks, the same as the chips.
        assertEquals(Arrays.asList("ann.lee@mail.test", "bob.ray@mail.test"), emails(activity.selectedContacts));
        activity.subjectInput.setText("Lunch on Friday");

        // The done item only finishes the screen with a result; the composer is opened further
        // down from that result.
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The recipients come back under selected_contact_list, with both picks in To and in pick
        // order.
        Recipients recipients = data.getParcelableExtra("selected_contact_list");
        String subject = data.getStringExtra("subject");
        assertEquals("Lunch on Friday", subject);
        assertEquals(Arrays.asList("ann.lee@mail.test", "bob.ray@mail.test"), emails(recipients.mToList));

        // The main screen opens the composer with the result (MainActivity.onActivityResult).
        Intent intent = ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), subject, recipients,
                false, null, account.id, true, true);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // The composer fragment and its input appear some time after setup, so the test waits up
        // to 30 s for both before typing.
        waitFor("the composer", () -> conversation.composerFragment != null
                && conversation.composerFragment.messageInput != null, 30000);
        conversation.composerFragment.messageInput.setText("See you at noon");
        conversation.composerFragment.sendText.performClick();

        // Sending does not finish at once, so the test polls the server's messages for this
        // subject for up to 30 s.
        waitFor("the mail on the server", () -> sent("Lunch on Friday") != null, 30000);
        BackendState.Message message = sent("Lunch on Friday");
        List<String> to = new ArrayList<>();
        // The server keeps recipients as JSON objects; only their email fields are compared, and
        // containsAll allows extra or reordered entries.
        for (JsonElement contact : message.to) {
            to.add(contact.getAsJsonObject().get("email").getAsString());
        }
        assertTrue(to.toString(), to.containsAll(Arrays.asList("ann.lee@mail.test", "bob.ray@mail.test")));
        assertTrue(message.body, message.body.contains("See you at noon"));
    }

    @Test
    public void aListedContactsTypedAddressIsAmongTheReturnedRecipients() {
        ComposeNewEmailActivity activity = open();
        pick(activity, "Ann");
        activity.chipsInput.editText.setText("bob.ray@mail.test");
        // Done on a typed address that matches a stored contact adds it as a second chip, and the
        // result lists it in To after the picked one.
        activity.chipsInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, activity.chipsInput.chips.size());
        activity.subjectInput.setText("Plans");

        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertTrue(activity.isFinishing());
        Recipients recipients = shadowOf(activity).getResultIntent().getParcelableExtra("selected_contact_list");
        assertEquals(Arrays.asList("ann.lee@mail.test", "bob.ray@mail.test"), emails(recipients.mToList));
    }

    private BackendState.Message sent(String subject) {
        // Iterates a copy of the server's messages, since a send may add to them while waitFor
        // keeps calling this. It returns this account's first message with the subject, or null,
        // which waitFor takes as not yet sent.
        for (BackendState.Message message : new ArrayList<>(server.state.messages.values())) {
            if (message.accountId.equals(account.id) && subject.equals(message.subject)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void aTypedAddressThatIsNotValidIsRefusedAsAChip() {
        ComposeNewEmailActivity activity = open();

        activity.chipsInput.editText.setText("not-an-address");
        // Text with no @ at all is refused, so done adds no chip and selects nothing.
        activity.chipsInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.chipsInput.chips.isEmpty());
        assertTrue(activity.selectedContacts.isEmpty());
        // The card for an unknown address shows it but can't pick it.
        assertEquals(View.VISIBLE, activity.newContactSection.getVisibility());
        activity.newPeopleCard.performClick();
        assertTrue(activity.selectedContacts.isEmpty());
        // Nor does the chips field take it from code.
        activity.chipsInput.addChip(new ContactItem(Contact.create("not-an-address", "Nobody")));
        assertTrue(activity.chipsInput.chips.isEmpty());

        // A valid typed address is taken, as a To recipient.
        activity.chipsInput.editText.setText("new.person@mail.test");
        activity.chipsInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, activity.chipsInput.chips.size());
        assertEquals("new.person@mail.test", activity.chipsInput.chips.get(0).getInfo());
        Recipient recipient = activity.selectedContacts.get(0);
        assertEquals("new.person@mail.test", recipient.mEmail);
        assertTrue(recipient.mToSelected);
        assertFalse(recipient.mCcSelected);
    }
}
