/*
 * Orders contact-list rows with a collator over one string key per row, so header rows and contact
 * rows can be mixed in a single sort.
 */
package app.conversation.ui;

import app.mail.list.items.ContactHeaderItem;
import app.mail.list.items.PeopleItem;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the contact list by the collator: a letter header by its key, a contact by its short
 * name, so each header sorts just before the contacts of its letter.
 */
public class ItemComparator implements Comparator<IFlexible> {
	public final ContactsFragment fragment;
	public final Collator collator;

	public ItemComparator(ContactsFragment fragment, Collator collator) {
		this.fragment = fragment;
		this.collator = collator;
	}

	@Override
	public int compare(IFlexible lhs, IFlexible rhs) {
		// Ties compare as 0, for example a header key equal to a contact's short name, and the
		// sort then decides their relative order.
		return collator.compare(sortKey(lhs), sortKey(rhs));
	}

	/**
	 * Static, so the key can be computed outside compare. A header lands before its contacts when
	 * its key collates first, e.g. "A" before "Anna".
	 */
	public static String sortKey(IFlexible item) {
		if (item instanceof ContactHeaderItem) {
			return ((ContactHeaderItem) item).key;
		} else if (item instanceof PeopleItem) {
			return ((PeopleItem) item).contact.getShortName();
		}
		return "";
	}
}
