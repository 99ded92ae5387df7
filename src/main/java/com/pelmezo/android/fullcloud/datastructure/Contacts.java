/*
 * Keeps an account owner's contacts in a list together with a set of their emails, and every add,
 * remove and clear updates both. A contact added again with a known email replaces the old entry.
 * Contacts are looked up and removed either by contact id or by email. persistContact and both
 * removal methods also pass the change to MailTimeStore under the owner's account id. Parceling
 * writes only the list and owner id; the email set is rebuilt from the list when read.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.MailTimeStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Contacts implements Parcelable{

    private final List<Participant> mContacts;
    private final Set<String> mContactSet;
    private String mContactsOwnerAccId;

    public Contacts(List<Participant> contacts, MailTimeUser contactsOwner){
        mContacts = new ArrayList<>();
        mContactSet = new HashSet<>();
        // Collections.reverse works in place, so the caller's list is left reversed too. Repeated
        // emails in the input stay repeated in the list but appear once in the set.
        if(contacts != null) {
            //reverse the incoming order
            Collections.reverse(contacts);
            mContacts.addAll(contacts);
            for (Participant participant : mContacts) {
                mContactSet.add(participant.getEmail());
            }
        }

        // contactsOwner must not be null; only its account id is kept.
        this.mContactsOwnerAccId = contactsOwner.getAccountId();
    }

    /**
     * Adds the contact at the end of the list, replacing an existing
     * contact with the same email.
     *
     * @param contact contact
     */
    public void addContact(Participant contact) {
        // A known email removes its first matching entry and the new contact is appended, so
        // re-adding a contact moves it to the end of the list.
        if (mContactSet.contains(contact.getEmail())) {
            Participant old = null;
            for (Participant existing : mContacts) {
                if (TextUtils.equals(existing.getEmail(), contact.getEmail())) {
                    old = existing;
                    break;
                }
            }
            if (old != null) {
                mContacts.remove(old);
            }

        } else {
            mContactSet.add(contact.getEmail());
        }
        mContacts.add(contact);
    }

    public void persistContact(Participant participant) {
        // Updates the in-memory list first, then asks MailTimeStore to store the participant under
        // the owner's account id.
        addContact(participant);
        MailTimeStore.getInstance().addContactToDB(participant, mContactsOwnerAccId);
    }

    public void clearAll() {
        mContacts.clear();
        mContactSet.clear();
    }

    public Participant getContact(String contactId) {
        if(mContacts != null) {
            for (int i = 0; i < mContacts.size(); i++) {
                // Matches by contact id and returns the first hit, or null when none matches.
                if (TextUtils.equals(mContacts.get(i).getContactId(), contactId)) {
                    return mContacts.get(i);
                }
            }
        }
        return null;
    }

    public Set<String> getContactSet() {
        return mContactSet;
    }

    public List<Participant> getContacts() {
        return mContacts;
    }

    public String getContactsOwnerAccId() {
        return mContactsOwnerAccId;
    }
    /**
     * @param contactId id of the contact to remove
     * @return removed contact, or null if none was found
     */
    public Participant removeContact(String contactId) {
        // Finds the contact through getContact, so only the first entry with that id is removed
        // from the store, the list and the email set.
        Participant toRemove = getContact(contactId);
        if (toRemove != null) {
            MailTimeStore.getInstance().removeContactFromDB(toRemove, mContactsOwnerAccId);
            mContacts.remove(toRemove);
            mContactSet.remove(toRemove.getEmail());
            return toRemove;
        }
        return null;
    }

    public void removeContact(Participant participant) {
        // Matches by email rather than by id; an email that is not in the set is ignored without
        // touching the store.
        if(mContactSet.contains(participant.getEmail())) {
            mContactSet.remove(participant.getEmail());
            Participant removed = null;
            for (int i = 0; i < mContacts.size(); i++) {
                if (TextUtils.equals(mContacts.get(i).getEmail(), participant.getEmail())) {
                    removed = mContacts.get(i);
                    break;
                }
            }
            MailTimeStore.getInstance().removeContactFromDB(removed, mContactsOwnerAccId);
            if (removed != null) mContacts.remove(removed);
        }
    }

    public void setContactsOwnerAccId(String id) {
        this.mContactsOwnerAccId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mContacts);
        dest.writeString(this.mContactsOwnerAccId);
    }

    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel source) {
            return new Contacts(source);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    public Contacts(Parcel in) {
        mContacts = new ArrayList<>();
        mContactSet = new HashSet<>();
        in.readTypedList(mContacts, Participant.CREATOR);
        this.mContactsOwnerAccId = in.readString();
        // The email set is not parceled, so it is rebuilt here from the list just read.
        for (Participant participant : mContacts) {
            mContactSet.add(participant.getEmail());
        }
    }
}
