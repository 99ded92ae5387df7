package app.conversation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ContactProfileActivity;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Session;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.account.callbacks.Analytics;
import app.mail.list.ContactsAdapter;
import app.mail.list.items.ContactHeaderItem;
import app.mail.list.items.PeopleItem;
import app.mail.list.items.SelectableContactItem;
import app.mail.model.Contact;
import h.h.a.a.tags.model.MessageSelection;

/**
 * Displays the list of contacts, grouped under headers by their first letter.
 */

public class ContactsFragment extends LifecycleFragment implements FlexibleAdapter.OnItemClickListener {

	public String accountId;
	public List<Contact> contacts;
	public static final String recentContactsLabel = Mailtime.getInstance().getResources().getString(R.string.recent_contacts);
	public ContactsAdapter adapter;
	public List<Contact> contactList = new ArrayList<>();
	public List<IFlexible> items = new ArrayList<>();
	public Map<String, Integer> letterCounts = new HashMap<>();
	public RecyclerView recyclerView;
	public FastScroller fastScroller;
	public SortedSet<Map.Entry<String, Integer>> sortedEntries;

	/**
	 * Adds the item for a contact to the list.
	 *
	 * @param contact
	 * @param checkRecent whether to group the contact under a letter header, adding the header
	 *                    when it is the first contact for that letter.
	 * @return the added contact item and the number of items added
	 */
	public ItemRange addContact(Contact contact, boolean checkRecent) {
		// The first character of the short name, upper-cased, is the grouping key, so "alice" and
		// "Alex" share the "A" header. An empty short name throws here.
		char firstLetter = contact.getShortName().substring(0, 1).toUpperCase().charAt(0);

		IFlexible contactItem = createContactItem(contact);

		items.add(contactItem);

		ItemRange range;
		if (checkRecent) {
			// letterCounts tracks how many contacts sit under each letter. The header is created
			// only for the first contact of a letter, and onContactUpdate relies on the count to
			// know when that header must go too.
			if (!letterCounts.containsKey(String.valueOf(firstLetter))) {
				items.add(createHeader(getActivity(), String.valueOf(firstLetter)));
				letterCounts.put(String.valueOf(firstLetter), 1);
				// The count of 2 covers the contact and its new header. Both are appended at the
				// end and only get their place when sortItems runs.
				range = new ItemRange(contactItem, 2);
			} else {
				letterCounts.put(String.valueOf(firstLetter), letterCounts.get(String.valueOf(firstLetter)) + 1);
				range = new ItemRange(contactItem, 1);
			}
		} else {
			range = new ItemRange(contactItem, 1);
		}

		return range;
	}

	public int getLayoutId() {
		return R.layout.fragment_new_contacts;
	}

	/**
	 * Checks whether the contact with {@code email} is among the first five recent entries.
	 * The account's own address never counts as recent.
	 *
	 * @param email
	 * @return whether the contact specified by email is recent or not
	 */
	public boolean isRecent(String email) {
		int count = 0;
		if (sortedEntries != null) {

			// This check runs before the loop, so the account's own address is never reported as
			// recent, even when it ranks among the top entries.
			if (accountId != null && TextUtils.equals(email, Session.getInstance().getUserByAccountId
				(accountId).mAccount.mEmailAddress))  {
				return false;
			}
			for (Map.Entry<String, Integer> entry : sortedEntries) {
				if (TextUtils.equals(email, entry.getKey())) {
					return true;
				}
				count++;
				// Only the first five entries of sortedEntries are examined. A match at the sixth
				// or later position counts as not recent.
				if (count >= 5) {
					return false;
				}
			}
		}
		return false;
	}

	public void reloadContacts() {
		// All three collections are rebuilt together. A stale letterCount left behind would
		// suppress a header for its letter.
		contactList.clear();
		items.clear();
		letterCounts.clear();

		contacts = Session.getInstance().getContacts();

		contactList.addAll(contacts);

		for (Contact c : contactList) {
			if (c != null) {
				addContact(c, true);
			}
		}
		// Contacts and headers were appended in arrival order. Sorting has to come before
		// updateDividers, which looks at each item's predecessor.
		sortItems();
		updateDividers();

		if (adapter != null) {
			adapter.clear();
			// The adapter is cleared and then refilled from index 0 with the rebuilt list. Before
			// onActivityCreated creates the adapter, only the fields are rebuilt.
			adapter.addItems(0, items);
		}
	}

	public void updateDividers() {
		if (items != null && items.size() > 0) {
			// Starting at 1 guarantees a predecessor exists. An item directly below a header shows
			// no divider, or is made non-selectable.
			for (int i = 1; i < items.size(); i++) {
				IFlexible item = this.items.get(i);
				if (item instanceof PeopleItem) {
					((PeopleItem) item).setShowDivider(!(this.items.get(i - 1) instanceof ContactHeaderItem));
				} else if (item instanceof SelectableContactItem) {
					((SelectableContactItem) item).setSelectable(!(this.items.get(i - 1) instanceof ContactHeaderItem));
				}
			}
		}
	}

	public void sortItems() {
		try {
			// The collator puts Greek before Latin before Han script, ahead of spaces,
			// punctuation, symbols, currency and digits, with lower case first. If the rules fail
			// to parse, the items stay unsorted.
			final RuleBasedCollator collator = new RuleBasedCollator("[reorder Grek Latn Hani space punct symbol currency digit] [caseFirst lower]");

			Collections.sort(items, new ItemComparator(this, collator));
		} catch (final ParseException e) {
			e.printStackTrace();
		}
	}

	public IFlexible createContactItem(Object contact) {
		return new PeopleItem((Contact) contact);
	}

	public class ItemRange {
		public IFlexible item;
		public int count;

		public ItemRange(IFlexible item, int count) {
			this.item = item;
			this.count = count;
		}
	}

	public IFlexible createHeader(Context context, String title) {
		ContactHeaderItem header = new ContactHeaderItem(title);
		// Colour is applied only while the fragment is attached. Otherwise the header keeps its
		// default background.
		if (isAdded()) {
			header.backgroundColor = context.getResources()
				.getColor(R.color.list_header_gray);
		}
		return header;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(getLayoutId(), container, false);

		recyclerView = v.findViewById(R.id.rv_contact);

		fastScroller = v.findViewById(R.id.fast_scroller);

		return v;
	}

	/**
	 * Opens the profile of the clicked contact; clicks on headers are ignored.
	 *
	 * @param position
	 * @return
	 */
	@Override
	public boolean onItemClick(View view, int position) {
		// Headers share positions with contacts in the adapter, so they are filtered out before
		// the cast below.
		if (adapter.getItem(position) instanceof ContactHeaderItem) {
			return false;
		}

		// Every non-header item is assumed to be a PeopleItem. Any other item type throws a
		// ClassCastException here.
		Contact contact = ((PeopleItem) adapter.getItem(position)).contact;

		Intent i = ContactProfileActivity.createIntent(getActivity(), contact);
		startActivity(i);

		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new ContactsAdapter(items, this);
		adapter.setStickyHeaders(false);

		fastScroller.setAutoHideEnabled(true);
		fastScroller.setAutoHideDelayInMillis(1000);
		fastScroller.setIgnoreTouchesOutsideHandle(false);
		fastScroller.setMinimumScrollThreshold(70);
		fastScroller.setBubbleAndHandleColor(getResources().getColor(R.color.mailtime_blue));

		SmoothScrollLinearLayoutManager layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// Attach the fast scroller to the adapter and set up its views
		adapter.setFastScroller(fastScroller);

		// Loading happens last so the adapter and scroller exist before any items are published.
		reloadContacts();
	}

	@Subscribe
	public void onContactUpdate(MessageSelection contactUpdate) {
		Contact contact = contactUpdate.contact;
		if (contactUpdate.read) {

			PeopleItem peopleItem = findContactItem(contact.mEmail);

			if (peopleItem != null) {

				// The index is captured before removal so the notification points at the old
				// position.
				int index = items.indexOf(peopleItem);

				items.remove(peopleItem);

				char first = contact.getShortName().substring(0, 1).toUpperCase().charAt(0);

				// A letter missing from the map means the item was never counted. The list then
				// changes without the adapter being notified.
				if (letterCounts.containsKey(String.valueOf(first))) {
					int newCount = letterCounts.get(String.valueOf(first)) - 1;
					letterCounts.put(String.valueOf(first), newCount);
					if (newCount == 0) {
						// The letter's header sits just above the removed contact
						items.remove(index - 1);
						letterCounts.remove(String.valueOf(first));
					}
					if (adapter != null) {
						// The adapter holds its own copy of the list, so it is given the new one.
						adapter.updateDataSet(new ArrayList<>(items));
					}
				}
			}
		} else {

			PeopleItem peopleItem = findContactItem(contact.mEmail);

			// If the contact is already listed, update it in place
			if (peopleItem != null) {

				peopleItem.contact = contact;
				if (adapter != null) {
					adapter.notifyItemChanged(items.indexOf(peopleItem));
				}

			} else {

				// A newly seen contact is appended, then sorted into place. The range is looked up
				// after sorting because the item has moved by then.
				contactList.add(contact);
				ItemRange range = addContact(contact, true);
				sortItems();
				updateDividers();

				if (adapter != null) {
					adapter.updateDataSet(new ArrayList<>(items));
				}

			}
		}
	}

	/**
	 * Returns the view type for {@code item}: 4 for a recent contact, 6 for the recent contacts
	 * header, otherwise 0.
	 *
	 * @param item the item to be classified
	 * @return the view type of the item
	 */
	public int getItemType(IFlexible item) {

		if (item instanceof PeopleItem) {
			CharSequence contactEmail = ((PeopleItem) item).contact.mEmail;
			if (contactEmail != null) {
				if (isRecent(contactEmail.toString())) {
					return 4;
				}
			} else {
				Analytics.logMessage("contactEmailEmpty");
			}
		}

		boolean headerWrapperType = false;
		if (item instanceof ContactHeaderItem) {
			// The header title is compared against the lower-cased label, so the match depends on
			// getHeaderTitle returning lower case.
			if (TextUtils.equals(ContactsAdapter.getHeaderTitle(item), recentContactsLabel
				.toLowerCase())) {
				headerWrapperType = true;
			}
		}

		if (headerWrapperType) {
			return 6;
		} else {
			return 0;
		}
	}

	/**
	 * Finds the contact item with a matching email among the list items.
	 *
	 * @param email the email of the contact item we are looking for
	 * @return the contact item whose email matches {@code email}, else null
	 */
	public final PeopleItem findContactItem(String email) {
		if (contactList == null) {
			return null;
		}
		for (IFlexible item : items) {
			if (item instanceof PeopleItem) {
				PeopleItem contactItem = (PeopleItem) item;
				// The search covers items and not contactList. The null check on contactList only
				// guards the early return.
				if (TextUtils.equals(contactItem.contact.mEmail, email)) {
					return contactItem;
				}
			}
		}
		return null;
	}
}
