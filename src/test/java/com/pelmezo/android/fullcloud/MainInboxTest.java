/*
 * Tests the inbox of a user signed in with six threads, against a server that this class starts
 * and stops itself. It covers both tabs' order, pull-to-refresh, the row menu's archive, a long
 * press that opens the conversation, archiving in action mode, and a refresh while the server is
 * down. Every test starts MainActivity and works through the message tab or the newsletter tab.
 * Results are checked against BackendState, including the label ids of each thread.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import app.mail.list.items.ThreadItem;
import app.mail.model.MailThread;
import app.threads.list.ThreadListFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inbox of a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainInboxTest {
    private StubServer server;
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        // The server is started first and the app reset before signIn, which registers the account
        // against that running server.
        server = startServer();
        resetApp();
        account = signIn(server, "ann@icloud.com", 6);
    }

    @After
    public void tearDown() {
        // stop() runs after every test. The failure test has already stopped the server, so the
        // RuntimeException from a second stop is caught and ignored.
        try {
            server.stop();
        } catch (RuntimeException alreadyStopped) {
            // the error-path test stops it itself
        }
    }

    @Test
    public void inboxShowsTheServersThreadsNewestFirstInBothTabs() {
        MainActivity main = startMain();
        ThreadListFragment2 messages = main.inboxFragment.getMessageFragment();
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();

        // The message tab is compared with the server's subjects for true and the newsletter tab
        // with those for false. The non-empty checks keep either equality from passing on empty
        // lists.
        assertEquals(serverSubjects(server, account, "inbox", true), subjects(messages));
        assertEquals(serverSubjects(server, account, "inbox", false), subjects(newsletters));
        assertFalse(subjects(messages).isEmpty());
        assertFalse(subjects(newsletters).isEmpty());
        assertEquals("ann@icloud.com", main.userEmailTextView.getText().toString());
    }

    @Test
    public void pullToRefreshBringsInAThreadThatTheServerGained() {
        MainActivity main = startMain();
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();

        JsonArray from = new JsonArray();
        from.add(BackendState.contact("Bob", "bob@mail.example"));
        JsonArray to = new JsonArray();
        to.add(BackendState.contact("Ann", "ann@icloud.com"));
        // The timestamp is now() plus 60, later than every seeded message, so the new thread sorts
        // first and lands at index 0.
        server.state.addMessage(account, null, "Fresh news", "<p>hot off the press</p>", from, to, null, null,
                BackendState.now() + 60, true, false, "inbox");

        // onRefresh is called directly, as a swipe would call it. The wait ends when loading stops
        // and the new subject is listed.
        newsletters.onRefresh();
        waitFor("the refreshed list", () -> !newsletters.isLoading
                && subjects(newsletters).contains("Fresh news"), 30000);
        assertEquals("Fresh news", subjects(newsletters).get(0));
        assertFalse(newsletters.swipeRefreshLayout.isRefreshing());
    }

    /** The laid-out row of the list at the adapter position. */
    private static ThreadItem.ThreadHolder row(ThreadListFragment2 list, int position) {
        // idle() lets the RecyclerView lay out its rows first, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        idle();
        return (ThreadItem.ThreadHolder) list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aTapOnARowOffersItsOptionsAndArchiveMovesTheThread() {
        MainActivity main = startMain();
        // The newsletter tab is selected without animation, so its rows are laid out before they
        // are clicked.
        main.inboxFragment.viewPager.setCurrentItem(1, false);
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();
        String subject = subjects(newsletters).get(0);
        String threadId = newsletters.listHelper.getThread(1).mThreadId;

        // The first thread's row stands under its day header.
        row(newsletters, 1).itemView.performClick();
        idle();
        // A plain tap opens an options dialog whose first item must be Archive, and it must not
        // start action mode.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.archive), shadowOf(options).getItems()[0].toString());
        assertNull(newsletters.actionModeHelper.getActionMode());
        shadowOf(options).clickOnItem(0);

        String archiveId = server.state.labelByName(account, "archive").id;
        String inboxId = server.state.labelByName(account, "inbox").id;
        // On the server, archiving must add the archive label and drop the inbox label. Locally,
        // the subject must leave the list.
        waitFor("the move on the server", () -> server.state.threads.get(threadId).labelIds.contains(archiveId), 20000);
        assertFalse(server.state.threads.get(threadId).labelIds.contains(inboxId));
        assertFalse(subjects(newsletters).contains(subject));
    }

    @Test
    public void aLongPressOnARowOpensTheConversation() {
        MainActivity main = startMain();
        ThreadListFragment2 messages = main.inboxFragment.getMessageFragment();
        String threadId = messages.listHelper.getThread(1).mThreadId;

        row(messages, 1).itemView.performLongClick();
        Intent chat = waitForStarted(main, 5000);
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation intent must carry the long-pressed row's thread id under "threadId",
        // and no action mode may start.
        assertEquals(threadId, chat.getStringExtra("threadId"));
        assertNull(messages.actionModeHelper.getActionMode());
    }

    @Test
    public void theAvatarStartsActionModeAndArchivesTheSelectedThreads() {
        MainActivity main = startMain();
        main.inboxFragment.viewPager.setCurrentItem(1, false);
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();
        // The search starts at position 2 and steps past any position with no thread, such as a
        // day header. For example, rows [header, t1, header, t2] give 3.
        int secondRow = 2;
        while (newsletters.listHelper.getThread(secondRow) == null) {
            secondRow++; // past a day header
        }
        MailThread first = newsletters.listHelper.getThread(1);
        MailThread second = newsletters.listHelper.getThread(secondRow);

        // A tap on the avatar starts action mode. After that, a tap on a row selects it rather
        // than opening options.
        row(newsletters, 1).avatar.performClick();
        assertNotNull(newsletters.actionModeHelper.getActionMode());
        // In action mode a tap on another row adds it to the selection.
        row(newsletters, secondRow).itemView.performClick();
        assertEquals(2, newsletters.adapter.getSelectedItemCount());

        // A RoboMenuItem carrying the archive id is passed to the activity's action handler, as
        // the action bar would pass it.
        MenuItem archive = new RoboMenuItem(R.id.action_archive);
        main.onActionItemClicked(newsletters.actionModeHelper.getActionMode(), archive);

        String archiveId = server.state.labelByName(account, "archive").id;
        waitFor("the moves on the server", () -> server.state.threads.get(first.mThreadId).labelIds.contains(archiveId)
                && server.state.threads.get(second.mThreadId).labelIds.contains(archiveId), 20000);
        assertFalse(subjects(newsletters).contains(first.mSubject));
        assertFalse(subjects(newsletters).contains(second.mSubject));
    }

    @Test
    public void aServerFailureOnRefreshStopsTheSpinnerAndKeepsTheList() {
        MainActivity main = startMain();
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();
        int before = subjects(newsletters).size();

        // The server is stopped before the refresh, so the refresh request fails and tearDown's
        // second stop is ignored.
        server.stop();
        newsletters.onRefresh();
        waitFor("the failed refresh", () -> !newsletters.isLoading, 30000);
        assertFalse(newsletters.swipeRefreshLayout.isRefreshing());
        // The list keeps its earlier size, and that size is above zero, so the kept list is not an
        // empty one.
        assertEquals(before, subjects(newsletters).size());
        assertTrue(before > 0);
    }
}
