/*
 * Checks a non-important thread opened as a full e-mail through ConversationFragment2, against the
 * stub server. openDetail stores and opens "Seeded thread 2", hands the activity back through a
 * one-slot array and returns the detail fragment; shownHtml reads the HTML most recently loaded
 * into the body view. Actions that end the screen, such as archive, delete and move, are checked
 * through the activity's result intent, which holds the thread id and the chosen label. Two tests
 * start at the main list instead, and follow the archive through to the server and check an
 * attachment download request.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.conversation.ui.ConversationFragment2;
import app.mail.model.MailLabel;
import app.threads.list.ThreadListFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** One e-mail in full: its body, previous / next, archive, delete and move. */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailTest extends ServerTest {
    /**
     * Set by setUp; its labels are looked up by name on the server when the archive is checked.
     */
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        // "Seeded thread 2" is not important (it opens as e-mail) and holds two messages.
        account = signIn(server, "me@mail.example", 4);
    }

    /**
     * The activity goes into opened[0] because the method already returns the fragment; a second
     * call overwrites the slot with the newer activity.
     */
    private ConversationFragment2 openDetail(ConversationActivity[] opened) {
        BackendState.Thread thread = serverThread(server, account, "Seeded thread 2");
        storeThread(thread.id);
        ConversationActivity activity = open(thread.id);
        opened[0] = activity;
        assertNotNull("a thread that isn't important opens as e-mail", activity.emailDetailFragment);
        return activity.emailDetailFragment;
    }

    private static String shownHtml(ConversationFragment2 detail) {
        // The HTML of the most recent loadDataWithBaseURL on the body view, read through its
        // Robolectric shadow; callers check it for null before using it.
        return shadowOf(detail.bodyView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aBodyThatIsNotStoredIsFetchedAndShown() {
        ConversationActivity[] activity = new ConversationActivity[1];
        ConversationFragment2 detail = openDetail(activity);

        // The body isn't stored yet, so the poll waits until it is fetched, kept on the message
        // and loaded into the view.
        waitFor("the body", () -> detail.message.mBody != null && detail.message.mBody.contains("Thanks")
                && shownHtml(detail) != null && shownHtml(detail).contains("Thanks"), 30000);
        assertEquals("Re: Seeded thread 2", detail.titleView.getText().toString());
        // The thread opens on its last e-mail, position 2 of 2.
        assertEquals("2 of 2", detail.positionText.getText().toString());
    }

    @Test
    public void previousAndNextMoveBetweenTheThreadsEmails() {
        ConversationActivity[] activity = new ConversationActivity[1];
        ConversationFragment2 detail = openDetail(activity);
        // Tapped once the e-mail shows as the server has it: an answer for the e-mail left behind
        // that comes after the tapped one's would show that e-mail again.
        waitFor("the last e-mail from the server", () -> detail.visibleBodyShown, 30000);

        detail.arrowUpButton.performClick();
        // Both the position text and the loaded HTML must show the first e-mail, so a label
        // updated before the body doesn't pass.
        waitFor("the first e-mail", () -> "1 of 2".equals(detail.positionText.getText().toString())
                && shownHtml(detail).contains("message one of thread 2"), 30000);
        assertEquals("Seeded thread 2", detail.titleView.getText().toString());

        detail.arrowDownButton.performClick();
        waitFor("the second e-mail", () -> "2 of 2".equals(detail.positionText.getText().toString()), 30000);
        assertEquals("Re: Seeded thread 2", detail.titleView.getText().toString());
    }

    @Test
    public void archiveAndDeleteHandTheThreadBackAndCloseTheScreen() {
        ConversationActivity[] activity = new ConversationActivity[1];
        ConversationFragment2 detail = openDetail(activity);
        String threadId = activity[0].thread.mThreadId;

        detail.archiveButton.performClick();
        assertTrue(activity[0].isFinishing());
        // Archive finishes the screen with RESULT_OK, and the result names the thread and the
        // archive label for the caller to apply.
        assertEquals(Activity.RESULT_OK, shadowOf(activity[0]).getResultCode());
        Intent result = shadowOf(activity[0]).getResultIntent();
        assertEquals(threadId, result.getStringExtra("threadId"));
        assertEquals("archive", ((MailLabel) result.getParcelableExtra("tag")).mName);

        // A fresh open of the same thread; activity[0] now refers to this second screen.
        ConversationFragment2 again = openDetail(activity);
        again.deleteButton.performClick();
        assertTrue(activity[0].isFinishing());
        // Delete uses the same result path with the trash label.
        assertEquals("trash", ((MailLabel) shadowOf(activity[0]).getResultIntent().getParcelableExtra("tag")).mName);
    }

    @Test
    public void archiveFromTheInboxsEmailViewMovesTheThreadOnTheServerAndOutOfTheList() {
        MainActivity main = startMain();
        // Page 1 of the inbox pager holds the list that shows "Seeded thread 3".
        main.inboxFragment.viewPager.setCurrentItem(1, false);
        ThreadListFragment2 newsletters = main.inboxFragment.getNewsletterFragment();
        // The newest row: an older page that the list loads while the move is on its way doesn't
        // hold it.
        ConversationActivity conversation = openFromList(main, newsletters, "Seeded thread 3");
        String threadId = conversation.thread.mThreadId;

        conversation.emailDetailFragment.archiveButton.performClick();
        // Passes the finished conversation's result back to the main screen, which carries out the
        // move.
        returnResult(main, conversation);

        String archiveId = server.state.labelByName(account, "archive").id;
        // The server change arrives later, so the test polls for the archive label on the thread.
        waitFor("the move on the server", () -> server.state.threads.get(threadId).labelIds.contains(archiveId), 20000);
        // The move also removes the inbox label, so the thread leaves the inbox instead of being
        // in both places.
        assertFalse(server.state.threads.get(threadId).labelIds.contains(server.state.labelByName(account, "inbox").id));
        assertFalse(subjects(newsletters).contains("Seeded thread 3"));
        List<String> texts = visibleTexts(main.getWindow().getDecorView());
        // The archived message, formatted with a count of 1, shows somewhere in the main window.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.archived, 1)));
    }

    @Test
    public void tappingAnAttachmentNotYetStoredQueuesItsDownloadFromTheHostSettingsServer() throws Exception {
        // The file is placed straight into the server state, so the message can reference it
        // without an upload.
        BackendState.StoredFile file = new BackendState.StoredFile();
        file.id = server.state.newId("file");
        file.accountId = account.id;
        file.filename = "report.pdf";
        file.contentType = "application/pdf";
        file.data = "%PDF-1.4 quarterly figures".getBytes("UTF-8");
        server.state.files.put(file.id, file);
        JsonArray from = new JsonArray();
        from.add(BackendState.contact("Carol King", "carol@mail.example"));
        JsonArray to = new JsonArray();
        to.add(BackendState.contact(account.name, account.email));
        server.state.addMessage(account, null, "Quarterly report", "<p>Attached.</p>", from, to, null, null,
                BackendState.now() - 60, true, false, "inbox").files.add(server.state.fileJson(file));
        // External storage is reported as mounted before the tap, since the download targets it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = startMain();
        main.inboxFragment.viewPager.setCurrentItem(1, false);
        ConversationActivity conversation = openFromList(main, main.inboxFragment.getNewsletterFragment(), "Quarterly report");

        // Tapping the first attachment row queues a download instead of opening the file.
        conversation.emailDetailFragment.attachmentList.getChildAt(0).performClick();

        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // The download points at the server's own base URL with the file id.
        assertEquals(server.baseUrl() + "/files/" + file.id + "/download", request.getUri().toString());
        // What the download manager gets there: the file's bytes.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(file.data, in.readAllBytes());
        }
    }

    @Test
    public void moveToOffersTheFoldersAndHandsTheChoiceBack() {
        ConversationActivity[] activity = new ConversationActivity[1];
        ConversationFragment2 detail = openDetail(activity);

        // The menu click is fed to the fragment directly with a RoboMenuItem carrying the move
        // action id.
        detail.onMenuItemClick(new RoboMenuItem(R.id.action_move));
        waitFor("the move-to dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog must list at least one folder for item 0 to be chosen.
        assertTrue(dialog.getAdapter().getCount() > 0);
        String chosen = dialog.getAdapter().getItem(0).toString();
        dialog.clickOnItem(0);

        assertTrue(activity[0].isFinishing());
        MailLabel tag = shadowOf(activity[0]).getResultIntent().getParcelableExtra("tag");
        // The label handed back matches the chosen item by its toString text.
        assertEquals(chosen, tag.toString());
        assertEquals(activity[0].thread.mThreadId, shadowOf(activity[0]).getResultIntent().getStringExtra("threadId"));
    }

    @Test
    public void aBodyTheServerNoLongerHasIsStoredEmpty() {
        BackendState.Thread thread = serverThread(server, account, "Seeded thread 2");
        storeThread(thread.id);
        String lastId = thread.messageIds.get(thread.messageIds.size() - 1);
        // The last message is removed on the server after the thread is stored, so fetching its
        // body fails.
        server.state.messages.remove(lastId);

        ConversationActivity activity = open(thread.id);
        ConversationFragment2 detail = activity.emailDetailFragment;

        // The missing body is kept as an empty string rather than left null.
        waitFor("the 404 to be stored", () -> "".equals(detail.message.mBody), 30000);
        waitFor("the stored empty body", () -> {
            // The empty body must also reach the local store, which is read through a Realm
            // default instance on every poll.
            app.mail.model.MessageDetail stored = com.pelmezo.android.fullcloud.library.MailTimeStore.getInstance()
                    .getMessageSync(lastId, io.realm.Realm.getDefaultInstance());
            return stored != null && "".equals(stored.mBody);
        }, 10000);
    }
}
