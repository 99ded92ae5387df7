/*
 * Applies an invitation summary to the invite activity. It rebuilds the activity's email-to-status
 * map, caches the summary under the query, marks matching contacts as invited and passes the
 * summary to the summary fragment if one is attached. Emails from the summary are stored with both
 * status flags true, while contacts already flagged invited but absent from the summary get a
 * second flag of false.
 */
package app.ui.callbacks;

import app.ui.callbacks.invite.InviteSummaryFragment;
import app.mail.model.Contact;
import app.mail.model.OptionItem;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class InviteSummaryCallback implements Action1<Object> {
    private final InviteFriendsActivity activity;
    private final String query;

    public InviteSummaryCallback(InviteFriendsActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void call(Object o) {
        InvitationSummary summary = (InvitationSummary) o;

        // A null summary leaves all activity state unchanged.
        if (summary == null) {
            return;
        }

        summary.getReferralUrl();

        // Clearing an existing map keeps the same instance, so any other holder of that reference
        // sees the refilled contents.
        Map<String, OptionItem> statuses = activity.contactMap;
        if (statuses != null) {
            statuses.clear();
        } else {
            activity.contactMap = new HashMap<>();
        }
        if (summary.getEmails() != null) {
            for (String email : summary.getEmails()) {
                activity.contactMap.put(email, new OptionItem(email, true, true, 0.0F));
            }
        }
        activity.invitationSummaries.put(query, summary);

        // invited emails not yet matched to a contact
        List<String> pendingEmails = new ArrayList<>();
        if (summary.getEmails() != null) {
            pendingEmails.addAll(summary.getEmails());
        }
        List<Contact> contacts = activity.contacts;
        // Example: summary emails [a, b] and contacts a and c, where c is already invited. Contact
        // a is flagged invited and dropped from the pending list, c gets a status whose second
        // flag is false, and the store records a and b for this query.
        if (!pendingEmails.isEmpty() && contacts != null) {
            for (Contact contact : contacts) {
                if (pendingEmails.contains(contact.mEmail)) {
                    contact.setInvited(true);
                    pendingEmails.remove(contact.mEmail);
                    continue;
                }
                if (contact.isInvited()) {
                    Map<String, OptionItem> currentStatuses = activity.contactMap;
                    String email = contact.mEmail;
                    currentStatuses.put(email, new OptionItem(email, true, false, 0.0F));
                }
            }
            pendingEmails.isEmpty();
            MailTimeStore.getInstance().markContactsInvited(summary.getEmails(), query);
        } else if (activity.contacts != null) {
            for (Contact contact : activity.contacts) {
                if (contact.isInvited()) {
                    Map<String, OptionItem> currentStatuses = activity.contactMap;
                    String email = contact.mEmail;
                    currentStatuses.put(email, new OptionItem(email, true, false, 0.0F));
                }
            }
        }

        InviteSummaryFragment fragment = activity.summaryFragment;
        if (fragment != null) {
            fragment.setInvitationSummary(summary);
        }
    }
}
