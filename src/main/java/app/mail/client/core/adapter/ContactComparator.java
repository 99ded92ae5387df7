/*
 * Compares getShortName only, ignoring case. Names that differ only in case compare equal and keep
 * their relative order, because Collections.sort is stable.
 */
package app.mail.client.core.adapter;

import java.util.Comparator;

import app.mail.model.Recipient;

/**
 * Orders the compose screen's recipients by name, ignoring case, as their letter headers go.
 */
public class ContactComparator implements Comparator<Recipient> {
    public final ContactAdapter adapter;

    public ContactComparator(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Recipient lhs, Recipient rhs) {
        return lhs.getShortName().compareToIgnoreCase(rhs.getShortName());
    }
}
