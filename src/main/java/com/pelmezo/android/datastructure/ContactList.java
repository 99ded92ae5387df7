/*
 * Holds the from, to, cc and bcc participants of one message as four lists. Every constructor
 * creates these lists empty, and they are never replaced. The no-argument and single-recipient
 * constructors read the session namespace and put the current account's name and address in as the
 * only sender. The list and parcel constructors copy given data instead. getParticipants merges
 * the four lists into one list without duplicate emails, and writeToParcel and the parcel
 * constructor must keep the same from, to, cc, bcc order.
 */
package com.pelmezo.android.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmezo.android.library.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactList implements Parcelable {
    private final List<Participant> mFromList;
    private final List<Participant> mToList;
    private final List<Participant> mCcList;
    private final List<Participant> mBccList;

    public ContactList() {
        mFromList = new ArrayList<Participant>();
        mToList = new ArrayList<Participant>();
        mCcList = new ArrayList<Participant>();
        mBccList = new ArrayList<Participant>();
        // Requires Session to already hold a namespace; its name and email become the single
        // sender entry.
        Namespace mNamespace = Session.getInstance().getNamespace();
        mFromList.add(new Participant(mNamespace.getName(), mNamespace.getEmailAddress()));
    }

    public ContactList(Participant to) {
        mFromList = new ArrayList<Participant>();
        mToList = new ArrayList<Participant>();
        mCcList = new ArrayList<Participant>();
        mBccList = new ArrayList<Participant>();
        Namespace mNamespace = Session.getInstance().getNamespace();
        mFromList.add(new Participant(mNamespace.getName(), mNamespace.getEmailAddress()));
        // The given participant is added as is, so a null argument puts a null entry in the to
        // list.
        mToList.add(to);
    }

    public ContactList(List<Participant> from, List<Participant> to, List<Participant> cc,
            List<Participant> bcc) {
        mFromList = new ArrayList<Participant>();
        mToList = new ArrayList<Participant>();
        mCcList = new ArrayList<Participant>();
        mBccList = new ArrayList<Participant>();
        // Null or empty arguments leave the matching list empty. Entries are copied into new
        // lists, so later adds or removes on the caller's lists do not reach this object.
        if(from != null && !from.isEmpty()) {
            mFromList.addAll(from);
        }
        if(to != null && !to.isEmpty()) {
            mToList.addAll(to);
        }
        if(cc != null && !cc.isEmpty()) {
            mCcList.addAll(cc);
        }
        if(bcc != null && !bcc.isEmpty()) {
            mBccList.addAll(bcc);
        }
    }

    public ContactList(Parcel in) {
        mFromList = new ArrayList<Participant>();
        mToList = new ArrayList<Participant>();
        mCcList = new ArrayList<Participant>();
        mBccList = new ArrayList<Participant>();
        // Reads in the same order writeToParcel writes; swapping any two lines would put
        // recipients in the wrong list.
        in.readTypedList(mFromList, Participant.CREATOR);
        in.readTypedList(mToList, Participant.CREATOR);
        in.readTypedList(mCcList, Participant.CREATOR);
        in.readTypedList(mBccList, Participant.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFromList);
        dest.writeTypedList(mToList);
        dest.writeTypedList(mCcList);
        dest.writeTypedList(mBccList);
    }

    /**
     * Returns the live list, so callers that add or remove entries change this contact list
     * directly.
     */
    public List<Participant> getFromList() {
        return mFromList;
    }

    public List<Participant> getToList() {
        return mToList;
    }

    public List<Participant> getCcList() {
        return mCcList;
    }

    public List<Participant> getBccList() {
        return mBccList;
    }

    public List<Participant> getParticipants() {
        List<Participant> participants = new ArrayList<Participant>();
        // Deduplicates by email, keeping the first occurrence in from, to, cc, bcc order. For
        // example, from A plus to A and B gives A then B.
        Set<String> emailAddresses = new HashSet<String>();
        for(Participant participant : mFromList) {
            if(emailAddresses.add(participant.getEmail())) {
                participants.add(participant);
            }
        }
        for(Participant participant : mToList) {
            if(emailAddresses.add(participant.getEmail())) {
                participants.add(participant);
            }
        }
        for(Participant participant : mCcList) {
            if(emailAddresses.add(participant.getEmail())) {
                participants.add(participant);
            }
        }
        for(Participant participant : mBccList) {
            if(emailAddresses.add(participant.getEmail())) {
                participants.add(participant);
            }
        }
        return participants;
    }

    public List<Participant> getParticipantsExcept(Participant participant, List<Participant> participantList) {
        List<Participant> newList = new ArrayList<Participant>();
        for(Participant p : participantList) {
            // Drops every entry whose email equals the given participant's email and keeps the
            // rest in order; the four lists of this object are not read.
            if(!p.getEmail().equals(participant.getEmail())) {
                newList.add(p);
            }
        }
        return newList;
    }

    public static final Parcelable.Creator<ContactList> CREATOR = new Parcelable.Creator<ContactList>() {
        public ContactList createFromParcel(Parcel in) {
            return new ContactList(in);
        }

        public ContactList[] newArray(int size) {
            return new ContactList[size];
        }
    };
}
