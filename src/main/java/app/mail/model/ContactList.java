/*
 * Keeps an ordered list of contacts, a set of their email addresses for quick membership checks,
 * and the profile that owns them. Both constructors fill the list first and then build the set
 * from it. toggleContact keeps the two in step when a contact is added or replaced. Only the list
 * and the owner are parcelled; the set is rebuilt on read.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactList implements Parcelable {

    public final List<Contact> mContacts = new ArrayList<>();
    public final Set<String> mContactSet = new HashSet<>();
    public UserProfile2 mContactsOwner;

    public ContactList(List<Contact> contacts, UserProfile2 owner) {
        if (contacts != null) {
            // Reverses the caller's list in place before copying, so the caller sees its own list
            // reversed afterwards; given [a, b, c], this object holds [c, b, a].
            Collections.reverse(contacts);
            mContacts.addAll(contacts);
            for (Contact n : mContacts) {
                // Duplicate emails collapse to one set entry, while the list keeps every contact.
                mContactSet.add(n.mEmail);
            }
        }
        mContactsOwner = owner;
    }

    /**
     * A known email is replaced, not removed: the first list entry with that email is dropped and
     * the given contact is appended at the end, so toggling b in [a, b, c] gives [a, c, b]. An
     * unknown email is added to the set and appended.
     */
    public void toggleContact(Contact contact) {
        if (mContactSet.contains(contact.mEmail)) {
            Contact exist = null;
            for (Contact c : mContacts) {
                if (TextUtils.equals(c.mEmail, contact.mEmail)) {
                    exist = c;
                    break;
                }
            }
            if (exist != null) {
                mContacts.remove(exist);
            }
        } else {
            mContactSet.add(contact.mEmail);
        }

        mContacts.add(contact);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mContacts);
        parcel.writeParcelable(mContactsOwner, i);
    }

    public ContactList(Parcel parcel) {
        // Must read in the order writeToParcel writes: contacts first, then the owner.
        parcel.readTypedList(mContacts, Contact.CREATOR);
        mContactsOwner = parcel.readParcelable(UserProfile2.class.getClassLoader());
        for (Contact n : mContacts) {
            mContactSet.add(n.mEmail);
        }
    }

    public static final Parcelable.Creator<ContactList> CREATOR = new Parcelable.Creator<ContactList>() {
        public ContactList createFromParcel(Parcel p) {
            return new ContactList(p);
        }

        public ContactList[] newArray(int size) {
            return new ContactList[size];
        }
    };
}
