/*
 * Checks the contact profile screen against the stub server. Each test signs in with three seeded
 * threads, stores them locally, and opens the profile of Sender 2 through the intent that
 * ContactProfileActivity builds for a Contact. After the shared-thread list has loaded, one test
 * presses the start-chat button and follows the recorded intent into a ConversationActivity. The
 * other taps the first history row and checks the conversation intent it starts. Both rely on
 * setUp having signed in first.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mail.model.Contact;
import app.mail.model.MailThread;
import app.mail.model.Recipients;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's profile: his threads with the user, and a chat with him. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileTest extends ServerTest {
    /**
     * The signed-in account from setUp; the chat intent must carry its id as accountId.
     */
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        // The count 3 matches the three "Seeded thread N" subjects that each test looks up on the
        // server.
        account = signIn(server, "me@mail.example", 3);
    }

    @Test
    public void theProfileListsTheSharedThreadsAndStartChatOpensAConversationWithHim() {
        // All three seeded threads are stored before the screen opens, so the profile must pick
        // Sender 2's thread out of three rather than show the only one there is.
        for (String subject : Arrays.asList("Seeded thread 1", "Seeded thread 2", "Seeded thread 3")) {
            storeThread(serverThread(server, account, subject).id);
        }
        Contact sender = Contact.create("sender2@mail.example", "Sender 2");
        Intent intent = ContactProfileActivity.createIntent(RuntimeEnvironment.getApplication(), sender);
        ContactProfileActivity activity = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();

        assertEquals("Sender 2", activity.nameView.getText().toString());
        assertEquals("sender2@mail.example", activity.emailView.getText().toString());
        // The list fills in after setup, so the test polls until it is non-empty before it reads
        // the subjects.
        waitFor("the shared threads", () -> !activity.threads.isEmpty(), 20000);
        List<String> subjects = new ArrayList<>();
        for (MailThread thread : activity.threads) {
            subjects.add(thread.mSubject);
        }
        // Thread 2 has Sender 2's message and the user's reply; the others are with other senders.
        assertEquals(Arrays.asList("Seeded thread 2"), subjects);
        // One shared thread gives exactly one history row.
        assertEquals(1, activity.historyAdapter.getItemCount());

        activity.startChatButton.performClick();

        // Robolectric records started activities instead of launching them; the next one recorded
        // is the screen the button asked for.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        Recipients recipients = chat.getParcelableExtra("contacts");
        assertEquals(1, recipients.mToList.size());
        assertEquals("sender2@mail.example", recipients.mToList.get(0).mEmail);
        assertEquals(account.id, chat.getStringExtra("accountId"));
        assertTrue(chat.getBooleanExtra("isComposeAction", false));
        // Starting a chat closes the profile, unlike tapping a history row in the next test.
        assertTrue(activity.isFinishing());
        // The conversation opens on that intent, addressed to him.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // Building the conversation from the recorded intent shows that the intent alone is enough
        // to reach a composer; the composer fragment appears later, hence the poll.
        waitFor("the composer", () -> conversation.composerFragment != null, 30000);
    }

    @Test
    public void tappingASharedThreadOpensItsConversation() {
        for (String subject : Arrays.asList("Seeded thread 1", "Seeded thread 2", "Seeded thread 3")) {
            storeThread(serverThread(server, account, subject).id);
        }
        // Looked up again only to get the expected id; the same subject resolves to the same
        // server thread that the loop stored.
        String threadId = serverThread(server, account, "Seeded thread 2").id;
        Contact sender = Contact.create("sender2@mail.example", "Sender 2");
        Intent intent = ContactProfileActivity.createIntent(RuntimeEnvironment.getApplication(), sender);
        ContactProfileActivity activity = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();
        waitFor("the shared threads", () -> !activity.threads.isEmpty(), 20000);
        // Runs after the wait so the row is laid out before the tap;
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        idle();

        // A plain tap on the laid-out history row, as the user taps it.
        activity.historyList.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("tapping the history row started no screen", opened);
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(threadId, opened.getStringExtra("threadId"));
        // Opening a thread from the history leaves the profile running.
        assertFalse(activity.isFinishing());
    }
}
