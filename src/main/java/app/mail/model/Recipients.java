/*
 * Models the From, To, Cc and Bcc lists of a message and answers questions across them. Two
 * constructors seed From with the signed-in user from the session, and another copies whichever
 * lists it is given that are not empty. The Parcel constructor restores all four lists in the
 * order writeToParcel uses. Lookups and equality work on email addresses: getUniqueRecipients
 * merges To, Cc and Bcc without repeats, containsEmail and getUniqueFromAndRecipients build on it,
 * and moveRecipient shifts a contact between the recipient lists by email.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;

import modules.platform.analytics.common.ChannelUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Recipients implements Parcelable {

    public final List<Contact> mFromList = new ArrayList<>();
    public final List<Contact> mToList = new ArrayList<>();
    public final List<Contact> mCcList = new ArrayList<>();
    public final List<Contact> mBccList = new ArrayList<>();

    public Recipients() {
        // Needs a signed-in user with an account; the sender is built from that account's address
        // and the user's name.
        UserProfile2 user = Session.getInstance().getCurrentUser();
        mFromList.add(Contact.create(user.mAccount.mEmailAddress, user.getUserName()));
    }

    public Recipients(List<Contact> sender, List<Contact> toList, List<Contact> ccList,
                      List<Contact> bcc) {
        // Null or empty inputs leave the matching list empty; the items are copied into this
        // object's own lists.
        if (sender != null && !sender.isEmpty()) {
            mFromList.addAll(sender);
        }

        if (toList != null && !toList.isEmpty()) {
            mToList.addAll(toList);
        }

        if (ccList != null && !ccList.isEmpty()) {
            mCcList.addAll(ccList);
        }

        if (bcc != null && !bcc.isEmpty()) {
            mBccList.addAll(bcc);
        }
    }

    public Recipients(Contact recipient) {
        UserProfile2 user = Session.getInstance().getCurrentUser();
        mFromList.add(Contact.create(user.mAccount.mEmailAddress, user.getUserName()));
        mToList.add(recipient);
    }

    /**
     * Checks only To, Cc and Bcc through getUniqueRecipients, so an address found only in From
     * returns false.
     */
    public boolean containsEmail(String email) {
        for (Contact recipient : getUniqueRecipients()) {
            if (TextUtils.equals(email, recipient.mEmail)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Recipients) {
            Recipients other = (Recipients) obj;
            // Each list is compared by its emails; the order within a list does not matter.
            if (!ChannelUtils.areEmailListsEqual(mFromList, other.mFromList)) {
                return false;
            } else if (!ChannelUtils.areEmailListsEqual(mToList, other.mToList)) {
                return false;
            } else if (!ChannelUtils.areEmailListsEqual(mCcList, other.mCcList)) {
                return false;
            } else if (!ChannelUtils.areEmailListsEqual(mBccList, other.mBccList)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Falls back from To to Cc to Bcc and takes the first entry of the first list that is not
     * empty. Returns null when all three are empty; From is not consulted.
     */
    public Contact firstRecipient() {
        if (!mToList.isEmpty()) {
            return mToList.get(0);
        }

        if (!mCcList.isEmpty()) {
            return mCcList.get(0);
        }

        if (!mBccList.isEmpty()) {
            return mBccList.get(0);
        }

        return null;
    }

    /**
     * From contacts go first, so a sender also listed in To keeps its From entry; for From [a] and
     * To [a, b], the result is [a, b], with a taken from From.
     */
    public List<Contact> getUniqueFromAndRecipients() {
        List<Contact> recipients = new ArrayList<>();
        Set<String> emails = new HashSet<>();
        for (Contact c : mFromList) {
            if (emails.add(c.mEmail)) {
                recipients.add(c);
            }
        }
        for (Contact c : getUniqueRecipients()) {
            if (emails.add(c.mEmail)) {
                recipients.add(c);
            }
        }
        return recipients;
    }

    /**
     * The first occurrence of an email wins, checked in To, Cc, Bcc order; for To [a], Cc [a, b]
     * and Bcc [b, c], the result is [a, b, c], where a is the To entry and b the Cc entry.
     */
    public List<Contact> getUniqueRecipients() {
        List<Contact> recipients = new ArrayList<>();
        Set<String> emails = new HashSet<>();
        for (Contact c : mToList) {
            if (emails.add(c.mEmail)) {
                recipients.add(c);
            }
        }
        for (Contact c : mCcList) {
            if (emails.add(c.mEmail)) {
                recipients.add(c);
            }
        }
        for (Contact c : mBccList) {
            if (emails.add(c.mEmail)) {
                recipients.add(c);
            }
        }
        return recipients;
    }

    /**
     * Removes the email from each list other than the target type and appends the last one found
     * to the target list. With a in both To and Cc and a target of Bcc, both entries are removed
     * and the Cc copy ends up in Bcc. An email that is absent, or present only in the target list,
     * changes nothing. Passing TYPE_FROM removes the email from all three lists without re-adding
     * it.
     */
    public void moveRecipient(String email, int type) {
        Contact movedContact = null;
        if (TypedRecipient.TYPE_TO != type) {
            for (Contact c : mToList) {
                if (c.mEmail.equals(email)) {
                    movedContact = c;
                    mToList.remove(c);
                    // Breaking right after the removal matters: continuing the for-each over a
                    // list that was just changed could throw ConcurrentModificationException.
                    break;
                }
            }
        }
        if (TypedRecipient.TYPE_CC != type) {
            for (Contact c : mCcList) {
                if (c.mEmail.equals(email)) {
                    movedContact = c;
                    mCcList.remove(c);
                    break;
                }
            }
        }
        if (TypedRecipient.TYPE_BCC != type) {
            for (Contact c : mBccList) {
                if (c.mEmail.equals(email)) {
                    movedContact = c;
                    mBccList.remove(c);
                    break;
                }
            }
        }
        if (movedContact != null) {
            switch (type) {
                case TypedRecipient.TYPE_TO:
                    mToList.add(movedContact);
                    break;
                case TypedRecipient.TYPE_CC:
                    mCcList.add(movedContact);
                    break;
                case TypedRecipient.TYPE_BCC:
                    mBccList.add(movedContact);
                    break;
            }
        }
    }

    public Recipients(Parcel parcel) {
        // Read order must match writeToParcel: From, To, Cc, then Bcc.
        parcel.readTypedList(mFromList, Contact.CREATOR);
        parcel.readTypedList(mToList, Contact.CREATOR);
        parcel.readTypedList(mCcList, Contact.CREATOR);
        parcel.readTypedList(mBccList, Contact.CREATOR);
    }

    /**
     * Uses no instance state: returns a new list holding every entry of list whose email differs
     * from the contact's, and leaves list unchanged.
     */
    public List<Contact> excludeRecipient(Contact contact, List<Contact> list) {
        List<Contact> receivers = new ArrayList<>();
        for (Contact recipient : list) {
            if (!TextUtils.equals(recipient.mEmail, contact.mEmail)) {
                receivers.add(recipient);
            }
        }
        return receivers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(mFromList);
        parcel.writeTypedList(mToList);
        parcel.writeTypedList(mCcList);
        parcel.writeTypedList(mBccList);
    }

    public static final Parcelable.Creator<Recipients> CREATOR = new Parcelable.Creator<Recipients>() {
        public Recipients createFromParcel(Parcel p) {
            return new Recipients(p);
        }

        public Recipients[] newArray(int size) {
            return new Recipients[size];
        }
    };
}
