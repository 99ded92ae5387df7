/*
 * Drives the invite-friends screens against the test server: the summary counts, picking contacts
 * and sending invitations, sending with nothing picked, and typing an address as a chip. The
 * helpers run in a fixed order. syncContacts fills the local store so the picker has rows, and
 * startInvite waits for the summary to load. openPicker opens the picker and waits for two
 * uninvited contact rows. unpickAll empties any preset selection, so every test chooses from a
 * known state. Each send is verified on BackendState, through the emails the server recorded for
 * the account.
 */
package com.pelmezo.android.fullcloud;

import static com.pelmezo.android.fullcloud.StartTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonArray;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.stubserver.BackendState;
import com.pelmezo.android.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.conversation.ui.ContactPickerFragment;
import app.mail.audio.ActivityChecks;
import app.mail.audio.ContactSync;
import app.mail.list.items.InvitationHistoryItem;
import app.mail.list.items.SelectableContactItem;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inviting friends: the summary, sending invitations, and the history. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // The invitation requests authenticate with the account id and the app's key.
        System.setProperty(ActivityChecks.AUTH_KEY_PROPERTY, "invite-key");
        // Both properties are process-wide and are set before every test, ahead of any activity
        // being built.
        System.setProperty(ActivityChecks.AUTH_PASSWORD_PROPERTY, "invite-password");
    }

    /** Stores the account's contacts from the server as the app's contact sync does. */
    private static void syncContacts(BackendState.Account account) {
        // The fetch is not awaited. Instead, waitFor polls the account's Realm contacts for up to
        // 20 s until at least two are stored, which is the count openPicker later waits to see as
        // rows.
        ContactSync.fetchContacts(Session.getInstance().getCurrentUser());
        waitFor("the stored contacts", () -> MailTimeStore.getInstance()
                .getAllContactsFromDB(account.id, Realm.getDefaultInstance()).size() >= 2, 20000);
    }

    private static InviteFriendsActivity startInvite() {
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // The summary stays null until the server's answer has arrived, so the count and code
        // views are read only after this wait.
        waitFor("the invitation summary", () -> activity.summaryFragment.summary != null, 20000);
        return activity;
    }

    /** Opens the picker from the summary and waits for its contact rows. */
    private static ContactPickerFragment openPicker(InviteFriendsActivity activity) {
        // A click on the summary's invite button opens the picker. The wait needs the fragment
        // held in summaryListener to exist, be resumed, have an adapter and show two uninvited
        // contacts before anything indexes its rows.
        activity.summaryFragment.getView().findViewById(R.id.invite_friends).performClick();
        waitFor("the contact picker", () -> activity.summaryListener != null && activity.summaryListener.isResumed()
                && activity.summaryListener.adapter != null && contactPositions(activity.summaryListener).size() >= 2, 20000);
        return activity.summaryListener;
    }

    /**
     * Returns the adapter positions of contact rows not yet invited and skips every other item
     * type. For example, items [header, invited contact, contact, contact] give [2, 3]; these
     * positions are what onItemClick takes.
     */
    private static List<Integer> contactPositions(ContactPickerFragment picker) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < picker.adapter.getItemCount(); i++) {
            if (picker.adapter.getItem(i) instanceof SelectableContactItem
                    && !((SelectableContactItem) picker.adapter.getItem(i)).contact.invited) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Test
    public void summaryShowsTheServersCountsForTheAccount() {
        BackendState.Account account = signIn(server, "ann@example.com", 2);
        // Three invited emails are written straight into the server state, so the summary count
        // must read "3".
        account.invitedEmails.addAll(Arrays.asList("bob@example.com", "cy@example.com", "dee@example.com"));

        InviteFriendsActivity activity = startInvite();

        assertEquals("3", activity.summaryFragment.invitedCountView.getText().toString());
        // The expected code is "R" followed by the upper-cased account id. Locale.ROOT keeps that
        // case mapping the same on every default locale.
        assertEquals("R" + account.id.toUpperCase(Locale.ROOT),
                activity.summaryFragment.referralCodeView.getText().toString());
    }

    /** Clears any recent contacts that the picker pre-selected, as a user would, row by row. */
    private static void unpickAll(ContactPickerFragment picker) {
        // The selection is copied before looping, because each click on a selected row deselects
        // it and so changes selectedContacts during the loop.
        for (Object selected : new ArrayList<>(picker.selectedContacts)) {
            picker.onItemClick(null, picker.findEmailPosition(((app.mail.model.Contact) selected).mEmail));
        }
    }

    @Test
    public void pickingTwoContactsAndSendingInvitesThemAndTheHistoryListsThem() {
        BackendState.Account account = signIn(server, "ann@example.com", 4);
        syncContacts(account);
        InviteFriendsActivity activity = startInvite();
        ContactPickerFragment picker = openPicker(activity);

        // The selection is cleared first so that the two clicks below make up the whole selection.
        unpickAll(picker);
        List<Integer> positions = contactPositions(picker);
        picker.onItemClick(null, positions.get(0));
        picker.onItemClick(null, positions.get(1));
        List<String> picked = new ArrayList<>();
        for (Object selected : picker.selectedContacts) picked.add(((app.mail.model.Contact) selected).mEmail);
        // Two clicks on two different uninvited positions must leave exactly two picked addresses.
        assertEquals(2, picked.size());

        picker.inviteButton.button.performClick();
        // containsAll is used rather than equality, so the check is only that both picked
        // addresses reached the server. The mask going back to GONE then marks the send as
        // finished, and after that the selection must be empty.
        waitFor("the invitations on the server", () -> account.invitedEmails.containsAll(picked), 20000);
        waitFor("the picker to settle", () -> picker.mask.getVisibility() == View.GONE, 20000);
        assertTrue(picker.selectedContacts.isEmpty());

        // Back returns to the summary, and the history is opened from there, so it is loaded only
        // after the send.
        activity.onBackPressed();
        waitFor("the summary again", () -> activity.summaryFragment.isResumed(), 10000);
        activity.summaryFragment.getView().findViewById(R.id.history_messages).performClick();
        waitFor("the history", () -> activity.historyFragment != null && activity.historyFragment.isResumed(), 10000);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < activity.historyFragment.adapter.getItemCount(); i++) {
            listed.add(((InvitationHistoryItem) activity.historyFragment.adapter.getItem(i)).account.name);
        }
        // Membership is checked through a set, so the order of the history does not matter. The
        // message shows both lists when the check fails.
        assertTrue(listed + " lists " + picked, new HashSet<>(listed).containsAll(picked));
    }

    @Test
    public void sendingWithNoContactPickedSendsNothing() {
        BackendState.Account account = signIn(server, "ann@example.com", 4);
        syncContacts(account);
        InviteFriendsActivity activity = startInvite();
        ContactPickerFragment picker = openPicker(activity);
        unpickAll(picker);
        assertTrue(picker.selectedContacts.isEmpty());

        picker.inviteButton.button.performClick();
        // The mask going back to GONE is the only sign that the empty send was answered. Only
        // after that is it meaningful to check that the server recorded nothing.
        waitFor("the answer to the empty send", () -> picker.mask.getVisibility() == View.GONE, 20000);

        assertTrue(account.invitedEmails.isEmpty());
    }

    @Test
    public void typingAListedContactsAddressCountsItOnTheButtonAndInvitesIt() {
        BackendState.Account account = signIn(server, "ann@example.com", 4);
        // A contact that can be typed (the address check takes top-level domains of 2 to 6 letters,
        // not ".example"), from an important thread, as the contact sync asks for.
        String email = "cy.ng@mail.test";
        JsonArray from = new JsonArray();
        from.add(BackendState.contact("Cy Ng", email));
        JsonArray to = new JsonArray();
        to.add(BackendState.contact("Ann", account.email));
        // The message comes from the typed address to the account, so the contact sync stores that
        // address and the picker lists it.
        server.state.addMessage(account, null, "Hello", "<p>Hi Ann</p>", from, to, null, null,
                BackendState.now(), false, true, "inbox");
        syncContacts(account);
        InviteFriendsActivity activity = startInvite();
        ContactPickerFragment picker = openPicker(activity);
        unpickAll(picker);
        // The typed address must already be a listed row, which is the case this test covers.
        assertTrue(email + " is listed", picker.findEmailPosition(email) >= 0);

        picker.chipsInput.editText.setText(email);
        // The done action turns the typed text into a chip, and idle() runs the main looper so the
        // chip list and the button label update.
        picker.chipsInput.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, picker.chipsInput.chips.size());
        // The button label is the invite_with_number string formatted with a count of 1.
        assertEquals(activity.getString(R.string.invite_with_number, 1), picker.inviteButton.button.getText().toString());

        picker.inviteButton.button.performClick();
        waitFor("the answer to the invitation", () -> picker.mask.getVisibility() == View.GONE, 20000);
        // Comparing against a one-element list proves the typed address was the only one invited.
        assertEquals(Arrays.asList(email), new ArrayList<>(account.invitedEmails));
    }
}
