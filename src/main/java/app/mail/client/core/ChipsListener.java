/*
 * Routes the chips input's events to ComposeNewEmailActivity. It edits the activity's
 * selectedContacts list and the Recipient flags directly, then refreshes contactAdapter after each
 * change so the rows redraw. Chips are matched to recipients by e-mail address through
 * findRecipient, and add and remove ignore chips that are not ContactItems.
 */
package app.mail.client.core;

import android.text.TextUtils;
import android.view.View;

import com.pelmezo.android.fullcloud.ComposeNewEmailActivity;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.chips.ChipView;
import app.chips.model.Chip;
import app.conversation.ContactItem;
import app.mail.model.Recipient;

/**
 * Keeps the compose screen's recipient list in step with its chips: a chip added selects its
 * recipient (To), a chip removed clears the recipient's selection; the typed text filters the list
 * and, submitted, becomes a recipient.
 */
public class ChipsListener implements ChipsInput.OnChipsListener {
    public final ComposeNewEmailActivity activity;

    public ChipsListener(ComposeNewEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChipAdded(Chip chip, int position) {
        if (chip instanceof ContactItem) {
            Recipient recipient = findRecipient(((ContactItem) chip).message.mEmail);
            // A recipient that is already selected keeps its current fields and is not added a
            // second time.
            if (recipient != null && !recipient.isSelected()) {
                // A chip added here always selects To.
                recipient.mToSelected = true;
                activity.addSelectedContact(recipient);
                activity.contactAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChipRemoved(Chip chip, int position) {
        if (chip instanceof ContactItem) {
            Recipient recipient = findRecipient(((ContactItem) chip).message.mEmail);
            if (recipient != null) {
                // All three fields are cleared, so the recipient leaves the message whether it was
                // in To, Cc or Bcc.
                recipient.mToSelected = recipient.mCcSelected = recipient.mBccSelected = false;
                activity.selectedContacts.remove(recipient);
                activity.contactAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text) {
        activity.searchText = text;
        activity.onQueryTextChange(text.toString());
    }

    @Override
    public void onChipClicked(ChipView chipView) {
        int position = ComposeNewEmailActivity.accessIndexOfEmail(activity, chipView.getChip().getInfo());
        // A negative position means the address is not in the list, so the list does not scroll.
        if (position >= 0) {
            activity.contactListView.setSelection(position);
        }
    }

    @Override
    public void onTextSubmitted() {
        ComposeNewEmailActivity.accessAddTypedEmail(activity);
    }

    @Override
    public void hideList() {
        activity.contactListView.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        activity.contactListView.setVisibility(View.VISIBLE);
    }

    // The selected recipient, or else the recipient of the list, shown or not, that has the address.
    public final Recipient findRecipient(String email) {
        // Selected recipients are searched first, so when both lists hold an object with the
        // address, the selected one is returned. TextUtils.equals is null-safe, so a null email
        // matches a recipient whose address is also null.
        for (Recipient recipient : activity.selectedContacts) {
            if (TextUtils.equals(recipient.mEmail, email)) {
                return recipient;
            }
        }
        for (Recipient recipient : activity.contactAdapter.allRecipients) {
            if (TextUtils.equals(recipient.mEmail, email)) {
                return recipient;
            }
        }
        // Null when no recipient has the address; the chip callbacks then change nothing.
        return null;
    }
}
