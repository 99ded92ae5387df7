/*
 * Tests the navigation drawer of MainActivity against the test server: opening a label, emptying
 * the trash, and switching to another signed-in account. The helpers find drawer positions in the
 * adapter's item list, and shown() reads the fragment in the content frame. Every check waits
 * until that fragment has the expected type and has finished loading. Server state is changed
 * directly through BackendState before the activity starts, and the results are compared with that
 * same state.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.Collections;
import java.util.List;

import app.mail.client.core.ui.drawer.DrawerItem;
import app.mail.client.core.ui.drawer.TagDrawerItem;
import app.threads.list.LabelThreadListFragment;
import app.threads.list.ReloadTagClickListener;
import app.threads.list.TrashFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer: a label, the trash, another account. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest extends ServerTest {

    /**
     * indexOf compares with equals, so a newly built item is found only if it equals the adapter's
     * item. The result is -1 when it is absent.
     */
    private static int position(MainActivity main, DrawerItem wanted) {
        List<DrawerItem> items = main.navigationDrawerFragment.drawerAdapter.items;
        return items.indexOf(wanted);
    }

    /**
     * Returns the first position whose item has the given type, or -1 when no item has it.
     */
    private static int positionOfType(MainActivity main, int type) {
        List<DrawerItem> items = main.navigationDrawerFragment.drawerAdapter.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) return i;
        }
        return -1;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aLabelChosenInTheDrawerListsItsThreads() {
        BackendState.Account account = server.state.seed("ann@icloud.com", "secret", 3);
        // The label is added straight into the account's labels map, keyed by an id made from the
        // account id plus "-travel".
        BackendState.Label travel = new BackendState.Label();
        travel.id = account.id + "-travel";
        travel.name = "travel";
        travel.displayName = "Travel";
        account.labels.put(travel.id, travel);
        JsonArray from = new JsonArray();
        from.add(BackendState.contact("Carl", "carl@mail.example"));
        // The single message is filed under "travel", the new label's name, so that label's list
        // must hold exactly this one thread.
        server.state.addMessage(account, null, "Flight to Oslo", "<p>boarding at 7</p>", from, new JsonArray(),
                null, null, BackendState.now(), true, false, "travel");
        signIn(server, "ann@icloud.com", 0);

        MainActivity main = startMain();
        // The drawer reloads its labels here because the new label exists only on the server. The
        // wait below then finds its position.
        main.navigationDrawerFragment.reloadSubTags();
        TagDrawerItem item = new TagDrawerItem(travel.id, "Travel");
        waitFor("the label in the drawer", () -> position(main, item) >= 0, 20000);

        main.navigationDrawerFragment.selectItem(position(main, item));
        // Three things must hold before the subjects are read: the content frame shows a
        // LabelThreadListFragment, it has loaded, and it has threads.
        waitFor("the label's list", () -> shown(main) instanceof LabelThreadListFragment
                && loaded((LabelThreadListFragment) shown(main))
                && !((LabelThreadListFragment) shown(main)).listHelper.getThreads().isEmpty(), 30000);
        assertEquals(Collections.singletonList("Flight to Oslo"), subjects((LabelThreadListFragment) shown(main)));
        // The toolbar title is the label's displayName, not its name.
        assertEquals("Travel", main.titleTextView.getText().toString());
    }

    @Test
    public void emptyingTheTrashEmptiesItOnTheServer() {
        BackendState.Account account = signIn(server, "ann@icloud.com", 4);
        // Every thread and every message is moved to the trash label only, so the trash must list
        // all four threads signed in above.
        String trashId = server.state.labelByName(account, "trash").id;
        for (BackendState.Thread thread : server.state.threads.values()) {
            thread.labelIds.clear();
            thread.labelIds.add(trashId);
            for (BackendState.Message message : server.state.messagesOf(thread)) {
                message.labelIds.clear();
                message.labelIds.add(trashId);
            }
        }

        MainActivity main = startMain();
        main.navigationDrawerFragment.selectItem(positionOfType(main, DrawerItem.TYPE_TRASH));
        waitFor("the trash list", () -> shown(main) instanceof TrashFragment
                && loaded((TrashFragment) shown(main))
                && ((TrashFragment) shown(main)).listHelper.getThreads().size() == 4, 30000);
        TrashFragment trash = (TrashFragment) shown(main);
        // The empty action is checked as available before it is triggered.
        assertTrue(trash.canBeEmptied());

        // The listener is called directly with a null dialog and index 0.
        new ReloadTagClickListener(trash).onClick(null, 0);
        // Emptying must remove the threads from the server and clear the local list. The two are
        // checked together in one wait.
        waitFor("the emptied trash", () -> server.state.threads.isEmpty() && trash.listHelper.getThreads().isEmpty(), 30000);
        // Either the no-data view is shown or the adapter holds no rows.
        assertTrue(trash.noDataView.isShown() || trash.adapter.getItemCount() == 0);
    }

    @Test
    public void switchingAccountShowsTheOtherAccountsInbox() {
        BackendState.Account ann = signIn(server, "ann@icloud.com", 3);
        // The second sign-in becomes the current user, so MainActivity opens on its inbox.
        BackendState.Account bob = signIn(server, "bob@outlook.example", 2);
        assertEquals("bob@outlook.example", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);

        MainActivity main = startMain();
        // In serverSubjects, false pairs with the newsletter tab and true with the message tab.
        assertEquals(serverSubjects(server, bob, "inbox", false),
                subjects(main.inboxFragment.getNewsletterFragment()));

        // The Session's position for the account is used as the drawer position to select.
        main.navigationDrawerFragment.selectItem(Session.getInstance().getAccountPosition("ann@icloud.com"));
        // The inbox fragment is tagged "inbox" plus the account id, which shows that the switched
        // account's inbox is the one displayed.
        waitFor("ann's inbox", () -> ("inbox" + ann.id).equals(main.inboxFragment.getTag()) && listsLoaded(main), 30000);
        assertEquals("ann@icloud.com", Session.getInstance().getCurrentUser().mAccount.mEmailAddress);
        assertEquals("ann@icloud.com", main.userEmailTextView.getText().toString());
        assertEquals(serverSubjects(server, ann, "inbox", true), subjects(main.inboxFragment.getMessageFragment()));
        assertEquals(serverSubjects(server, ann, "inbox", false), subjects(main.inboxFragment.getNewsletterFragment()));
        // The non-empty check keeps the equality above from passing on two empty lists.
        assertFalse(subjects(main.inboxFragment.getNewsletterFragment()).isEmpty());
    }
}
