/*
 * Robolectric tests drive SearchActivity against a stub server. setUp signs in and seeds 46
 * threads that match "budget". Each test opens the activity through search() and polls with
 * waitFor until a stage settles. Local hits come only from threads a test first stores with
 * storeThread. Pressing redo sends the query to the server, whose results fill activity.results in
 * pages of 40. A click on the row just past the last result asks for the next page.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelmezo.android.R;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.mail.list.items.ThreadItem;
import app.mail.model.ConversationThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: the stored threads as you type, then the server's, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTest {
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        account = signIn(server, "me@mail.example", 2);
        // Each thread gets its own time: plan 1 at now-99999, plan 45 at now-99955, and the
        // sender-match thread at now-50.
        long now = BackendState.now();
        // 45 threads whose subject holds the word, and one whose sender does.
        for (int i = 1; i <= 45; i++) {
            server.state.addMessage(account, null, "Budget plan " + i, "<p>Numbers " + i + "</p>",
                    people("Planner", "planner@mail.example"), people(account.name, account.email), null, null,
                    now - 100000 + i, false, false, "inbox");
        }
        server.state.addMessage(account, null, "Hello there", "<p>Quarterly figures</p>",
                people("Office", "budget.office@mail.example"), people(account.name, account.email), null, null,
                now - 50, false, false, "inbox");
    }

    /**
     * Wraps one contact in a JsonArray, the shape addMessage takes for its sender and recipient
     * arguments.
     */
    private static JsonArray people(String name, String email) {
        JsonArray array = new JsonArray();
        array.add(BackendState.contact(name, email));
        return array;
    }

    /**
     * Looks the thread up on the stub server by subject and returns its id, which storeThread
     * needs to put that thread into local storage.
     */
    private String threadId(String subject) {
        return serverThread(server, account, subject).id;
    }

    /**
     * Counts only ThreadItem rows, skipping any other items the adapter holds, so the size equals
     * the number of local hits.
     */
    private static List<String> localSubjects(SearchActivity activity) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < activity.flexAdapter.getItemCount(); i++) {
            if (activity.flexAdapter.getItem(i) instanceof ThreadItem) {
                subjects.add(((ThreadItem) activity.flexAdapter.getItem(i)).thread.mSubject);
            }
        }
        return subjects;
    }

    private static SearchActivity search(String query) {
        // setup() takes the activity through create, start and resume, so searchView exists before
        // the query is set; passing true submits it.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.searchView.setQuery(query, true);
        return activity;
    }

    @Test
    public void aWordFindsTheStoredThreadsThenTheServersAndRedoPagesOn() {
        // Stored: one thread with the word in the subject, one with it in a participant, one without.
        storeThread(threadId("Budget plan 7"));
        storeThread(threadId("Hello there"));
        storeThread(threadId("Seeded thread 1"));

        SearchActivity activity = search("budget");
        // Two local hits are expected: "Budget plan 7" by subject and "Hello there" by its
        // sender's address. "Seeded thread 1" has neither. A hidden loading image marks the local
        // search as finished.
        waitFor("the stored results", () -> localSubjects(activity).size() == 2
                && activity.loadingImage.getVisibility() == View.GONE, 20000);
        assertTrue(localSubjects(activity).containsAll(Arrays.asList("Budget plan 7", "Hello there")));
        assertEquals(View.VISIBLE, activity.redoButton.getVisibility());
        assertEquals(View.GONE, activity.noDataView.getVisibility());

        // Redo asks the server: its first page of 40.
        activity.redoButton.performClick();
        // The server has 46 matches, so the first page stops at 40 and page becomes 1.
        waitFor("the server's first page", () -> activity.results.size() == 40, 20000);
        assertEquals(1, activity.page);
        assertEquals(View.GONE, activity.noDataView.getVisibility());

        // The footer row asks for the next page: the other 6 of the 46 matching threads.
        activity.resultList.performItemClick(null, activity.results.size(), 0);
        // The second page adds the remaining 6 (40 + 6 = 46), and page becomes 2.
        waitFor("the server's second page", () -> activity.results.size() == 46, 20000);
        assertEquals(2, activity.page);
        // A page that brought results leaves the footer offering more.
        View footer = activity.resultAdapter.getView(activity.results.size(), null, activity.resultList);
        assertEquals(activity.getString(R.string.load_more),
                ((TextView) footer.findViewById(R.id.no_data_text)).getText().toString());
        List<String> subjects = new ArrayList<>();
        for (ConversationThread thread : activity.results) {
            subjects.add(thread.mSubject);
        }
        // Checks the sender match and the oldest and newest subject matches, which together span
        // both pages.
        assertTrue(subjects.contains("Hello there"));
        assertTrue(subjects.contains("Budget plan 1"));
        assertTrue(subjects.contains("Budget plan 45"));
    }

    @Test
    public void aSecondQueryAfterTheServersSearchReachesTheServerToo() {
        SearchActivity activity = search("budget");
        waitFor("the stored results", () -> activity.redoButton.getVisibility() == View.VISIBLE, 20000);
        activity.redoButton.performClick();
        waitFor("the server's first page", () -> activity.results.size() == 40, 20000);

        // A second query: redo is offered again and reaches the server, which finds the word in a body.
        activity.searchView.setQuery("quarterly", true);
        waitFor("the stored results", () -> activity.redoButton.getVisibility() == View.VISIBLE, 20000);
        // The new query has emptied the previous server results before redo is pressed.
        assertTrue(activity.results.isEmpty());
        activity.redoButton.performClick();
        // Only "Hello there" has "Quarterly" in its body, so the server returns exactly one
        // thread.
        waitFor("the server's answer", () -> activity.results.size() == 1, 20000);
        assertEquals("Hello there", activity.results.get(0).mSubject);
        assertEquals(View.GONE, activity.redoButton.getVisibility());
    }

    @Test
    public void aSearchWithNoHitShowsTheEmptyView() {
        storeThread(threadId("Budget plan 7"));

        // "zebra" appears in no stored thread and in no server thread, so both stages come back
        // empty.
        SearchActivity activity = search("zebra");
        waitFor("the stored results", () -> activity.loadingImage.getVisibility() == View.GONE, 20000);
        assertTrue(localSubjects(activity).isEmpty());

        activity.redoButton.performClick();
        // The empty view appears only after the server answers with nothing, and the loading image
        // is hidden by then.
        waitFor("the server's answer", () -> activity.noDataView.getVisibility() == View.VISIBLE, 20000);
        assertTrue(activity.results.isEmpty());
        assertEquals(View.GONE, activity.loadingImage.getVisibility());
    }
}
