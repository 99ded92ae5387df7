/*
 * Thin FlexibleAdapter subclass whose static helpers read a key and a header title from list items
 * according to their concrete class.
 */
package app.mail.list;

import app.mail.list.items.ContactHeaderItem;
import app.mail.list.items.PeopleItem;
import app.mail.list.items.SelectableContactItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * The contact list's adapter: contact rows and their letter headers. An item's key is the
 * contact's e-mail address, or the header's key.
 */
public class ContactsAdapter extends FlexibleAdapter<IFlexible> {

    public ContactsAdapter(List items, Object listener) {
        super(items, listener);
    }

    /**
     * Contact rows, plain or selectable, give the contact's address, headers give their key, and
     * any other item gives null.
     */
    public static String getKey(IFlexible item) {
        if (item instanceof PeopleItem) {
            return ((PeopleItem) item).contact.mEmail;
        } else if (item instanceof SelectableContactItem) {
            return ((SelectableContactItem) item).contact.mEmail;
        } else if (item instanceof ContactHeaderItem) {
            return ((ContactHeaderItem) item).key;
        }
        return null;
    }

    /**
     * The header's label in lower case, or null for an item that is not a header.
     */
    public static String getHeaderTitle(IFlexible item) {
        // A header without a label gives null, like a non-header; a label 'A' gives 'a'.
        if (item instanceof ContactHeaderItem && ((ContactHeaderItem) item).label != null) {
            return ((ContactHeaderItem) item).label.toLowerCase();
        }
        return null;
    }
}
