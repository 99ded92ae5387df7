/*
 * Keeps a chips input and the contact picker fragment's list in step, reading and writing the
 * fragment's public adapter, items, contactList, selectedContacts and query. Adding or removing a
 * chip looks up the listed contact with the same email, flips its selected flag, updates
 * selectedContacts and refreshes the invite button. Typed text is stored in query by
 * onTextChanged, and onTextSubmitted later reads it back. A submitted valid address either selects
 * the matching listed contact or creates a new recipient, placed under a newly-added header at the
 * top.
 */
package app.conversation.ui;

import android.text.TextUtils;
import android.view.View;

import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.chips.ChipView;
import app.chips.model.Chip;
import app.conversation.ContactItem;
import app.mail.list.items.SelectableContactItem;
import app.mail.model.Contact;
import app.mail.model.SelectableRecipient;
import eu.davidea.flexibleadapter.items.IFlexible;

public class ChipsListener implements ChipsInput.OnChipsListener {
    public final ContactPickerFragment fragment;

    public ChipsListener(final ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChipAdded(Chip chip, int position) {
        if (chip instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) chip;
            // Linear scan of the adapter that stops at the first contact with a matching email. If
            // nothing matches, no state changes, but the button is still refreshed below.
            for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
                if (fragment.adapter.getItem(i) instanceof SelectableContactItem) {
                    SelectableContactItem selectableItem = (SelectableContactItem)
                            fragment.adapter.getItem(i);
                    if (TextUtils.equals(selectableItem.contact.mEmail, contactItem.message
                            .mEmail)) {
                        // A contact that is already selected is already in selectedContacts, so it
                        // is skipped rather than added a second time.
                        if (!selectableItem.contact.selected) {
                            selectableItem.contact.selected = true;
                            fragment.selectedContacts.add(selectableItem.contact);
                            fragment.adapter.notifyDataSetChanged();
                            fragment.recyclerView.getLayoutManager().scrollToPosition(i);
                        }
                        break;
                    }
                }
            }
            // The button reflects selectedContacts, which this method adds newly selected
            // contacts to.
            ContactPickerFragment.updateInviteButton(fragment, fragment.selectedContacts.size());
        }
    }

    @Override
    public void onChipRemoved(Chip chip, int position) {
        if (chip instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) chip;
            for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
                if (fragment.adapter.getItem(i) instanceof SelectableContactItem) {
                    SelectableContactItem selectableItem = (SelectableContactItem)
                            fragment.adapter.getItem(i);
                    if (TextUtils.equals(selectableItem.contact.mEmail, contactItem.message
                            .mEmail)) {
                        // Only a selected contact is removed, which mirrors the guard in
                        // onChipAdded and keeps selectedContacts free of stale entries.
                        if (selectableItem.contact.selected) {
                            selectableItem.contact.selected = false;
                            fragment.selectedContacts.remove(selectableItem.contact);
                            fragment.adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
            // The count is read after any removal above, so the button shows the remaining
            // selection.
            ContactPickerFragment.updateInviteButton(fragment, fragment.selectedContacts.size());
        }
    }

    @Override
    public void hideList() {
        fragment.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence charSequence) {
        fragment.query = charSequence;
    }

    @Override
    public void onChipClicked(ChipView e) {
        // The chip's info is used as the email to look up. A negative result means no row matches,
        // so nothing scrolls.
        int position = fragment.findEmailPosition(e.getChip().getInfo());
        if (position >= 0) {
            fragment.recyclerView.getLayoutManager().scrollToPosition(position);
        }
    }

    @Override
    public void showList() {
        fragment.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextSubmitted() {
        // Nothing happens unless the trimmed query is a valid address, and the query must already
        // have been set by onTextChanged.
        if (Util.isValidEmailAddress(fragment.query.toString().trim())) {
            String email = fragment.query.toString().trim();
            // The display name is the text before the first '@'.
            String name = email.split("@")[0];
            int emailPosition = fragment.findEmailPosition(email);

            // An existing match only gets selected, added to selectedContacts and gets a chip.
            if (emailPosition >= 0 && fragment.adapter.getItem(emailPosition) instanceof SelectableContactItem) {
                // The contact is already listed: select it if it isn't selected yet
                SelectableContactItem item = (SelectableContactItem) fragment.adapter.getItem(emailPosition);

                // An already selected match is left alone, so submitting the same address twice
                // adds no second chip or entry.
                if (!item.contact.selected) {
                    item.contact.selected = true;
                    fragment.adapter.notifyDataSetChanged();
                    fragment.recyclerView.getLayoutManager().scrollToPosition(emailPosition);
                    fragment.selectedContacts.add(item.contact);
                    fragment.chipsInput.addChip(new ContactItem(item.contact));
                }

            } else {

                // Create a new contact item
                SelectableRecipient contact1 = new SelectableRecipient(Contact.create(email, name));
                fragment.selectedContacts.add(contact1);
                fragment.chipsInput.addChip(new ContactItem(contact1));

                // Besides being added to selectedContacts with a chip, the new recipient is
                // flagged as newly added and kept in contactList.
                contact1.newlyAdded = true;
                fragment.contactList.add(contact1);
                SelectableContactItem item = (SelectableContactItem) fragment.createContactItem(contact1);
                item.contact.selected = true;
                // With no header yet, the header goes to position 0 and the item to 1, so two rows
                // change starting at 0. With a header present, only the new row at 1 changes
                // (itemCount 1, itemPosition 1).
                int itemCount = 2;
                int itemPosition;

                // Position 0 of the adapter decides whether the newly-added header already exists.
                if (!fragment.isNewlyAddedHeader(fragment.adapter.getItem(0))) {
                    IFlexible header = fragment.createHeader(fragment.getActivity(), ContactPickerFragment.NEWLY_ADDED_LABEL);
                    fragment.items.add(0, header);
                    fragment.adapter.addItem(0, header);
                    itemPosition = 0;
                } else {
                    // The row currently at 1, the old first entry under the header, becomes
                    // selectable because the new item will sit above it.
                    IFlexible header = fragment.adapter.getItem(1);
                    if (header instanceof SelectableContactItem) {
                        ((SelectableContactItem) header).setSelectable(true);
                    }
                    itemCount = 1;
                    itemPosition = 1;
                }

                // The row directly below a header is made not selectable, matching how
                // updateDividers treats such rows.
                item.setSelectable(false);

                // The item is inserted at index 1 in both items and the adapter so the two lists
                // stay aligned.
                fragment.items.add(1, item);
                fragment.adapter.addItem(1, item);

                if (fragment.adapter != null) {
                    fragment.adapter.
                            notifyItemRangeChanged(itemPosition, itemCount);
                } else {
                    // Without an adapter, the position is cleared so no scroll is attempted.
                    itemPosition = -1;
                }

                if (itemPosition >= 0) {
                    fragment.recyclerView.getLayoutManager().scrollToPosition(itemPosition);
                }
            }
        }
    }
}
