/*
 * Appends the threads from a successful request to the contact activity's list and redraws the
 * history adapter; failures are dropped without any action.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.ContactProfileActivity;

import java.util.List;

public class ContactProfileCallback implements app.sync.request.Callback {
    public final ContactProfileActivity contactActivity;

    public ContactProfileCallback(ContactProfileActivity contactActivity) {
        this.contactActivity = contactActivity;
    }

    @Override
    public void onSuccess(Object o) {
        List threads = (List) o;
        // Appends instead of replacing, so each success adds to whatever threads the list already
        // holds.
        contactActivity.threads.addAll(threads);
        contactActivity.historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Exception e) {
        //Do nothing
    }
}
