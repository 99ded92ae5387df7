/*
 * Shows the contacts of the account picked on the invite screen as a selectable list with a chips
 * input above it, and keeps three records of the selection in step: each contact's selected flag,
 * the selectedContacts list and the chips. A row is toggled either by a tap (onItemClick) or by
 * the row's own selection callback (onSelectionChanged), and both paths ignore invited contacts.
 * setContacts stores a list and, if the adapter exists, reloadContacts rebuilds the items through
 * loadContacts and then preselects every recent, uninvited contact. updateInviteButton slides the
 * invite panel in or out from the selection count. getItemType gives newly added and recent
 * contacts their own view types.
 */
package app.conversation.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.account.callbacks.Analytics;
import app.mail.client.core.ChipValidator;
import app.mail.list.ContactsAdapter;
import app.conversation.ContactItem;
import app.mail.list.items.ContactHeaderItem;
import app.mail.list.items.SelectableContactItem;
import app.mail.model.Contact;
import app.mail.model.OptionItem;
import app.mail.model.SelectableRecipient;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.InviteFriendsActivity;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.widget.MailTimeProgressButton;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays list of contacts.
 */
public class ContactPickerFragment extends ContactsFragment implements SelectableContactItem.SelectionListener {
    public MailTimeProgressButton inviteButton;
    public ChipsInput chipsInput;
    public View controlPanel;
    public View mask;
    public CharSequence query = "";
    /**
     * Selected recipients in the order they were picked; loadContacts empties it, so a reload
     * drops any manual selection.
     */
    public List<SelectableRecipient> selectedContacts = new ArrayList<>();
    /**
     * Last list given to setContacts; reloadContacts always rebuilds from it, and it may be null,
     * which loadContacts treats as no contacts.
     */
    public List<Contact> contacts2;

    /**
     * Resolved once, when the class is first loaded, from the application instance's resources, so
     * it reflects the language in effect at that moment.
     */
    public final static String NEWLY_ADDED_LABEL = Mailtime
            .getInstance()
            .getResources()
            .getString(R.string.newly_added);

    /**
     * Static access to {@link #findEmailPosition(String)}.
     */
    public static int positionOfEmail(ContactPickerFragment fragment, String email) {
        return fragment.findEmailPosition(email);
    }

    /**
     * Creates a new instance.
     */
    public static ContactPickerFragment newInstance() {
        Bundle args = new Bundle();
        ContactPickerFragment fragment = new ContactPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isNewlyAddedHeader(IFlexible item) {
        // Matches only header items whose title equals the lowercase form of the label, so a
        // header titled in the label's original case does not match.
        return item instanceof ContactHeaderItem &&
                TextUtils.equals(ContactsAdapter.getHeaderTitle(item), NEWLY_ADDED_LABEL.toLowerCase());
    }

    /**
     * Returns the adapter position of the contact with the given email, or -1 if there is none.
     */
    public final int findEmailPosition(String email) {
        // Scans every adapter row and returns the first match, so a duplicate email resolves to
        // the upper row; headers fail the type check, and TextUtils.equals lets a null email match
        // a contact whose email is also null.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof SelectableContactItem &&
                    TextUtils.equals(((SelectableContactItem) adapter.getItem(i)).contact.mEmail, email)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Header rows return early because the cast below assumes every other row is a
        // SelectableContactItem.
        if (adapter.getItem(position) instanceof ContactHeaderItem) {
            // Ignore headers
            return false;
        }

        SelectableContactItem adapterItem = (SelectableContactItem)adapter.getItem(position);
        SelectableRecipient contact = adapterItem.contact;
        if (contact.invited) {
            // Contact has been invited, ignore.
            return false;
        }
        if (contact.selected) {
            // The contact was selected and has been unselected.
            contact.selected = false;
            // List.remove drops only the first equal entry.
            selectedContacts.remove(contact);
            // Chips are removed by email, so two chips with the same email are removed together.
            chipsInput.removeChipByEmail(contact.mEmail);
       } else {
            // The contact was unselected and has been selected.
            contact.selected = true;
            selectedContacts.add(contact);
            chipsInput.addChip(new ContactItem(contact));
        }
        // Rebinds every row so the toggled flag shows; the method returns false on every path.
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        chipsInput = (ChipsInput)rootView.findViewById(R.id.chips_input);
        chipsInput.setChipValidator(new ChipValidator(ContactPickerFragment.this));
        // The validator and the listener both hold this fragment; the listener is added to the
        // input's listener list and also set as its single listener field, so it is reached both
        // ways.
        ChipsListener chipsListener = new ChipsListener(ContactPickerFragment.this);
        chipsInput.chipsListenerList.add(chipsListener);
        chipsInput.chipsListener = chipsListener;
        ArrayList<ContactItem> contactItems = new ArrayList<>();
        // Suggestions start from the session's full contact list; loadContacts later replaces them
        // with the contacts passed to it.
        List<Contact> contacts = Session.getInstance().getContacts();
        for (Contact contact : contacts) {
            contactItems.add(new ContactItem(contact));
        }
        chipsInput.setFilterableList(contactItems);
        mask = rootView.findViewById(R.id.mask);
        controlPanel = rootView.findViewById(R.id.control_panel);
        inviteButton = (MailTimeProgressButton)rootView.findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(new InviteSendClickListener(ContactPickerFragment.this));
        return rootView;
    }

    /**
     * Callback invoked when selection changes.
     *
     * @param contactItem Contact of which selection state has changed.
     * @param selected If true then contact has been selected.
     */
    @Override
    public void onSelectionChanged(SelectableContactItem contactItem, boolean selected) {
        // Same toggle as onItemClick, but the selected argument decides the direction instead of
        // the contact's current flag.
        SelectableRecipient contact = contactItem.contact;
        if (contact.invited) {
            // Contact has been invited, ignore.
            return;
        }
        if (!selected) {
            // The contact was selected and has been unselected.
            contact.selected = false;
            selectedContacts.remove(contact);
            chipsInput.removeChipByEmail(contact.mEmail);
        } else {
            // The contact was unselected and has been selected.
            contact.selected = true;
            selectedContacts.add(contact);
            chipsInput.addChip(new ContactItem(contact));
        }
        // Only this row is rebound, using its index in the fragment's items list as the adapter
        // position.
        adapter.notifyItemChanged(items.indexOf(contactItem));
    }

    @Override
    public void reloadContacts() {
        // Rebuilding clears selectedContacts and the chips, so the loop below starts from an empty
        // selection.
        loadContacts(contacts2);
        if (adapter != null && adapter.getItemCount() > 0) {
            for (int i  = 0; i < adapter.getItemCount(); i++) {
                IFlexible item = adapter.getItem(i);
                if (item instanceof SelectableContactItem) {
                    SelectableRecipient contact = ((SelectableContactItem) item).contact;
                    // Recent, uninvited contacts are preselected; e.g. three recent contacts of
                    // which one is invited give two chips and two entries in selectedContacts.
                    if (isRecent(contact.mEmail) && !contact.invited) {
                        contact.selected = true;
                        selectedContacts.add(contact);
                        if (chipsInput != null) {
                            chipsInput.addChip(new ContactItem(contact));
                        }
                        if (adapter != null) {
                            // Runs once per preselected contact, so the whole list is rebound that
                            // many times.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public IFlexible createContactItem(Object item) {
        OptionItem contactItem = null;
        Contact contact = (app.mail.model.Contact)item;
        // The host's per-email options are read only while the fragment is attached, and the cast
        // requires that host to be an InviteFriendsActivity.
        if(isAdded()) {
            InviteFriendsActivity inviteFriendsActivity = (InviteFriendsActivity) getActivity();
            contactItem = inviteFriendsActivity.contactMap.get(contact.mEmail);
        }
        SelectableRecipient actual;
        // An existing SelectableRecipient is reused and updated in place, checked becoming invited
        // and enabled becoming accepted; otherwise a new wrapper is built, carrying the same two
        // values when an option exists.
        if (contact instanceof SelectableRecipient) {
            actual = (SelectableRecipient)contact;
            if (contactItem != null) {
                actual.invited = contactItem.checked;
                actual.accepted = contactItem.enabled;
            }
        } else {
            if (contactItem != null) {
                actual = new SelectableRecipient(contact, contactItem.checked, contactItem.enabled);
            } else {
                actual = new SelectableRecipient(contact);
            }
        }
        return new SelectableContactItem(actual, this);
    }

    public static void updateInviteButton(ContactPickerFragment contactPickerFragment, int selectedSize) {
        // A positive count goes into the label, e.g. 3 selected formats invite_with_number with 3;
        // zero or less shows the plain invite text.
        if (selectedSize > 0) {
            contactPickerFragment.inviteButton.setText(contactPickerFragment.inviteButton.getContext().getString(R.string.invite_with_number, selectedSize));
            if (contactPickerFragment.controlPanel.getVisibility() == View.GONE) {
                // A hidden panel is made visible and slides up from 500 pixels below its place
                // over the platform's short animation time; setFillAfter holds it at the end
                // position.
                Animation animation = new TranslateAnimation(0.0f, 0.0f, 500.0f, 0.0f);
                animation.setDuration(contactPickerFragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                animation.setFillAfter(true);
                contactPickerFragment.controlPanel.setVisibility(View.VISIBLE);
                contactPickerFragment.controlPanel.startAnimation(animation);
            }
        } else {
            contactPickerFragment.inviteButton.setText(contactPickerFragment.inviteButton.getContext().getString(R.string.invite));
            // Only a visible panel animates out; it stays VISIBLE while sliding 500 pixels down,
            // and the end of the slide is handed to HideOnAnimationEndListener.
            if (contactPickerFragment.controlPanel.getVisibility() == View.VISIBLE) {
                Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 500.0f);
                animation.setDuration(contactPickerFragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                animation.setFillAfter(true);
                animation.setAnimationListener(new HideOnAnimationEndListener(contactPickerFragment));
                contactPickerFragment.controlPanel.setVisibility(View.VISIBLE);
                contactPickerFragment.controlPanel.startAnimation(animation);
            }
        }
    }

    /**
     * The contacts of the account picked on the invite screen; the list is rebuilt from them once
     * it exists.
     */
    public void setContacts(List<Contact> contacts) {
        contacts2 = contacts;
        if (adapter != null) {
            reloadContacts();
        }
    }

    public void loadContacts(List<Contact> contacts) {
        // All four collections are emptied first, so every call rebuilds the list from scratch.
        this.contactList.clear();
        this.selectedContacts.clear();
        this.items.clear();
        this.letterCounts.clear();
        if (isAdded()) {
            String accountId = ((InviteFriendsActivity) getActivity()).selectedAccount().mAccount.mAccountId;
            // A different account id discards the cached sorted entries and records the new id,
            // while the same account keeps them; when detached this block is skipped and the
            // stored id stays as it was.
            if (!TextUtils.equals(accountId, this.accountId)) {
                if (this.sortedEntries != null) {
                    this.sortedEntries.clear();
                }
                this.sortedEntries = null;
                this.accountId = accountId;
            }
        }
        this.contacts = contacts;
        if (contacts != null) {
            contactList.addAll(contacts);
        }
        boolean hasRecents = false;
        // Null entries are skipped; addContact gets the negation of the contact's recent flag, and
        // hasRecents notes whether at least one recent contact was seen.
        for (Contact contact : contactList) {
            if (contact == null) {
                continue;
            }
            boolean recent = isRecent(contact.mEmail);
            addContact(contact, !recent);
            if (!hasRecents && recent) {
                hasRecents = true;
            }
        }

        if (hasRecents) {
            // One header for the recent group is appended before sorting, and only when a recent
            // contact exists.
            items.add(createHeader(getActivity(), recentContactsLabel));
        }

        sortItems();
        updateDividers();
        if (adapter != null) {
            // The adapter is emptied and refilled from position 0 with the sorted items.
            adapter.clear();
            adapter.addItems(0, items);
        }
        if (chipsInput != null) {
            // Chips are cleared and the suggestions replaced by the new contacts; a null list
            // leaves the suggestions empty.
            chipsInput.clearChips();
            ArrayList<ContactItem> contactItems = new ArrayList<>();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    contactItems.add(new ContactItem(contact));
                }
            }
            chipsInput.setFilterableList(contactItems);
        }
    }

    @Override
    public int getItemType(IFlexible item) {
        // Override to identify newly added contacts.
        if (item instanceof SelectableContactItem) {
            SelectableContactItem contactItem = (SelectableContactItem)item;
            SelectableRecipient contact = contactItem.contact;
            // Newly added takes precedence over recent, so a contact that is both gets 8; a null
            // email is logged and falls through to the base type.
            if (contact.newlyAdded) {
                return 8;
            }
            if (contact.mEmail != null) {
                if (isRecent(contact.mEmail.toString())) {
                    return 4;
                }
            } else {
                Analytics.logMessage("contactEmailEmpty");
            }
        } else if (isNewlyAddedHeader(item)) {
            return 10;
        }

        return super.getItemType(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }
}
