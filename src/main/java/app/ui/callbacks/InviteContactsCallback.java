/*
 * Receives a sorted set of email-to-count entries and stores it on the invite activity. When the
 * contact picker fragment is attached, it also hands the fragment the same entries with the
 * account id and asks it to reload.
 */
package app.ui.callbacks;

import app.conversation.ui.ContactPickerFragment;
import app.mail.model.UserProfile2;

import com.pelmezo.android.fullcloud.InviteFriendsActivity;

import java.util.Map;
import java.util.SortedSet;

import rx.functions.Action1;

public class InviteContactsCallback implements Action1<Object> {
    private final InviteFriendsActivity activity;
    private final UserProfile2 accountSummary;

    public InviteContactsCallback(InviteFriendsActivity activity, UserProfile2 accountSummary) {
        this.activity = activity;
        this.accountSummary = accountSummary;
    }

    @Override
    public void call(Object o) {
        // The cast is unchecked, so a value with another element type only fails later, when an
        // entry is read as a Map.Entry.
        SortedSet<Map.Entry<String, Integer>> contactNameAndNumberTuples = (SortedSet<Map.Entry<String, Integer>>) o;

        for (Map.Entry<String, Integer> entry : contactNameAndNumberTuples) {
            new StringBuilder("!!! - email: ").append(entry.getKey()).append(", count: ").append(entry.getValue())
                    .toString();
        }

        activity.sortedCounts = contactNameAndNumberTuples;
        ContactPickerFragment adapter = activity.summaryListener;
        // Without a picker fragment the set is only kept on the activity, and the account summary
        // is never read.
        if (adapter != null) {
            String accountId = accountSummary.mAccount.mAccountId;
            adapter.sortedEntries = contactNameAndNumberTuples;
            adapter.accountId = accountId;
            adapter.reloadContacts();
        }
    }
}
