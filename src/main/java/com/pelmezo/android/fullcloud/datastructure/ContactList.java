/*
 * Keeps the sender, reply-to, to, cc and bcc participant lists of one message and answers lookups
 * over them by email address. Two constructors make the session's current user the single sender;
 * the other constructor copies the lists it is given. Recipient queries walk to, cc and bcc in
 * that order and drop repeated emails, keeping the first one seen. Recipients can be removed or
 * moved between to, cc and bcc in place, and the five lists are parceled in one fixed order.
 */
package com.pelmezo.android.fullcloud.datastructure;

import S4.b_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactList implements Parcelable{

    /**
     * The getters return these lists themselves, so a caller that changes a returned list changes
     * this object.
     */
    private final List<Participant> mFromList = new ArrayList<>();
    private final List<Participant> mToList = new ArrayList<>();
    private final List<Participant> mCcList = new ArrayList<>();
    private final List<Participant> mBccList = new ArrayList<>();
    private final List<Participant> mReplyToList = new ArrayList<>();

    public ContactList() {
        // Requires Session to already have a current user, whose email and name become the single
        // sender.
        MailTimeUser user = Session.getInstance().getCurrentUser();
        mFromList.add(Participant.newInstance(user.getEmail(), user.getName()));
    }

    /**
     * The elements of each non-empty argument are added to a fresh list here, so the argument list
     * objects are not kept. A null or empty argument leaves that list empty.
     */
    public ContactList(List<Participant> fromList, List<Participant> replyToList, List<Participant> toList, List<Participant> ccList, List<Participant> bccList) {
        if (fromList != null && !fromList.isEmpty()) {
            mFromList.addAll(fromList);
        }
        if (replyToList != null && !replyToList.isEmpty()) {
            mReplyToList.addAll(replyToList);
        }
        if (toList != null && !toList.isEmpty()) {
            mToList.addAll(toList);
        }
        if (ccList != null && !ccList.isEmpty()) {
            mCcList.addAll(ccList);
        }
        if (bccList != null && !bccList.isEmpty()) {
            mBccList.addAll(bccList);
        }
    }

    public ContactList(Participant r){
        MailTimeUser user = Session.getInstance().getCurrentUser();
        mFromList.add(Participant.newInstance(user.getEmail(), user.getName()));
        mToList.add(r);
    }

    /**
     * Checks only to, cc and bcc, through getAllRecipients; sender and reply-to addresses do not
     * count.
     */
    public boolean emailInRecipients(String email) {
        for (Participant participant : getAllRecipients()) {
            if (TextUtils.equals(email, participant.getEmail())) {
                return true;
            }
        }
        return false;
    }

    public boolean emailInToList(String email) {
        for (Participant participant : getToList()) {
            if (TextUtils.equals(email, participant.getEmail())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the five lists pair by pair with b_2.b, in the order from, reply-to, to, cc,
        // bcc, and returns false at the first pair it rejects. Any object that is not a
        // ContactList is unequal.
        if (o instanceof ContactList) {
            ContactList co = (ContactList) o;
            if (!b_2.b(mFromList, co.getFromList())) {
                return false;
            }
            if (!b_2.b(mReplyToList, co.getReplyToList())) {
                return false;
            }
            if (!b_2.b(mToList, co.getToList())) {
                return false;
            }
            if (!b_2.b(mCcList, co.getCcList())) {
                return false;
            }
            if (!b_2.b(mBccList, co.getBccList())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Get the list of all to, cc and bcc recipients, without duplicate emails
     */
    public List<Participant> getAllRecipients() {
        List<Participant> recipients = new ArrayList<>();
        Set<String> emails = new HashSet<>();
        // HashSet.add returns false for an email already seen, so the earlier list wins: an
        // address in both to and cc is returned once, as its to entry.
        for (Participant receivers : mToList) {
            if (emails.add(receivers.getEmail())) {
                recipients.add(receivers);
            }
        }
        for (Participant cc : mCcList) {
            if (emails.add(cc.getEmail())) {
                recipients.add(cc);
            }
        }
        for (Participant bcc : mBccList) {
            if (emails.add(bcc.getEmail())) {
                recipients.add(bcc);
            }
        }
        return recipients;
    }

    public List<Participant> getBccList() {
        return mBccList;
    }

    public List<Participant> getCcList() {
        return mCcList;
    }

    /**
     * Falls back from to, to cc, to bcc and returns the first element of the first non-empty list,
     * or null when all three are empty.
     */
    public Participant getFirstReceiver() {
        if (!mToList.isEmpty()) {
            return mToList.get(0);
        } else if (!mCcList.isEmpty()) {
            return mCcList.get(0);
        } else if (!mBccList.isEmpty()) {
            return mBccList.get(0);
        } else {
            return null;
        }
    }

    public List<Participant> getFromList() {
        return mFromList;
    }

    /**
     * Senders are added first, so a sender who is also a recipient appears once, as the sender
     * entry. Reply-to entries are not included.
     */
    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<>();
        Set<String> emails = new HashSet<>();

        for (Participant participant : mFromList) {
            if (emails.add(participant.getEmail())) {
                participants.add(participant);
            }
        }

        for (Participant participant : getAllRecipients()) {
            if (emails.add(participant.getEmail())) {
                participants.add(participant);
            }
        }

        return participants;
    }

    /**
     * Works only on the given list, not on this object's lists, and drops every entry whose email
     * equals the participant's, not just the first.
     */
    public List<Participant> getParticipantsExcept(Participant participant, List<Participant> others) {
        List<Participant> participantList = new ArrayList<>();
        for (Participant p : others) {
            if (!TextUtils.equals(p.getEmail(), participant.getEmail())) {
                participantList.add(p);
            }
        }
        return participantList;
    }

    public List<Participant> getReplyToList() {
        return mReplyToList;
    }

    public List<Participant> getToList() {
        return mToList;
    }

    /**
     * Remove the recipient if he was previously added to
     * one of to, cc or bcc lists
     *
     * Note: it will only remove one things, it will not
     * try to do further searching even if it is with
     * multiple type in different list
     */
    public boolean removeRecipient(String email) {
        // Each removal inside a for-each loop is followed at once by return, so the iterator is
        // never advanced after the list changes.
        for (Participant to : mToList) {
            if (to.getEmail().equals(email)) {
                mToList.remove(to);
                return true;
            }
        }
        for (Participant cc : mCcList) {
            if (cc.getEmail().equals(email)) {
                mCcList.remove(cc);
                return true;
            }
        }
        for (Participant bcc : mBccList) {
            if (bcc.getEmail().equals(email)) {
                mBccList.remove(bcc);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the recipient with the given email into the list of the
     * given type (2 = to, 3 = cc, 4 = bcc).
     *
     * The first match is removed from each of the other lists; the
     * last one removed is added to the target list.
     */
    public void updateRecipientType(String receiverEmail, int type) {
        // Example: with type 3 and the email present in to and bcc, the to entry is removed, then
        // the bcc entry, and the bcc entry is added to cc; the cc list itself is not searched. If
        // the email is only in the target list, r stays null and nothing changes.
        Participant r = null;
        if (2 != type) {
            for (Participant to : mToList) {
                if (to.getEmail().equals(receiverEmail)) {
                    r = to;
                    mToList.remove(to);
                    // The break ends the loop right after the removal, so the for-each iterator is
                    // not used on the changed list.
                    break;
                }
            }
        }
        if (3 != type) {
            for (Participant cc : mCcList) {
                if (cc.getEmail().equals(receiverEmail)) {
                    r = cc;
                    mCcList.remove(cc);
                    break;
                }
            }
        }
        if (4 != type) {
            for (Participant bcc : mBccList) {
                if (bcc.getEmail().equals(receiverEmail)) {
                    r = bcc;
                    mBccList.remove(bcc);
                    break;
                }
            }
        }

        if (r == null) {
            return;
        }
        switch (type) {
            case 2: mToList.add(r); break;
            case 3: mCcList.add(r); break;
            case 4: mBccList.add(r); break;
            // Any type other than 2, 3 or 4 still removes the matches above but adds nothing back,
            // so the recipient is dropped from every list.
            default: break;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is from, reply-to, to, cc, bcc, which differs from field order.
        // ContactList(Parcel) must read in exactly this order.
        dest.writeTypedList(this.mFromList);
        dest.writeTypedList(this.mReplyToList);
        dest.writeTypedList(this.mToList);
        dest.writeTypedList(this.mCcList);
        dest.writeTypedList(this.mBccList);
    }

    public static final Parcelable.Creator<ContactList> CREATOR = new Parcelable.Creator<ContactList>() {
        @Override
        public ContactList createFromParcel(Parcel source) {
            return new ContactList(source);
        }

        @Override
        public ContactList[] newArray(int size) {
            return new ContactList[size];
        }
    };

    public ContactList(Parcel in) {
        in.readTypedList(this.mFromList, Participant.CREATOR);
        in.readTypedList(this.mReplyToList, Participant.CREATOR);
        in.readTypedList(this.mToList, Participant.CREATOR);
        in.readTypedList(this.mCcList, Participant.CREATOR);
        in.readTypedList(this.mBccList, Participant.CREATOR);
    }
}
