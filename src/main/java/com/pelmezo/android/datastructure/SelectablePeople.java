/*
 * Extends a participant with three independent flags that mark it as a To, Cc or Bcc recipient;
 * isSelected is true when any one of them is set. setTypeVia seeds the flags from an existing
 * ContactList by matching email addresses, and the setters let a picker change them afterwards.
 */
package com.pelmezo.android.datastructure;

import java.util.List;

public class SelectablePeople extends Participant{
    private boolean mToSelected = false;
    private boolean mCcSelected = false;
    private boolean mBccSelected = false;

    public SelectablePeople(Participant participant) {
        super(participant.getName(), participant.getEmail());
    }

    public boolean isSelected() {
        return mToSelected || mCcSelected || mBccSelected;
    }

    public boolean isTo() {
        return mToSelected;
    }

    public boolean isCc() {
        return mCcSelected;
    }

    public boolean isBcc() {
        return mBccSelected;
    }

    public void setTo(boolean toSelected) {
        this.mToSelected = toSelected;
    }

    public void setCc(boolean ccSelected) {
        this.mCcSelected = ccSelected;
    }

    public void setBcc(boolean bccSelected) {
        this.mBccSelected = bccSelected;
    }

    /**
     * Only turns flags on, never off, so a flag that is already set stays set, and a null list
     * leaves all three unchanged. An address found in several lists sets several flags.
     */
    public void setTypeVia(ContactList contactList) {
        if(contactList != null) {
            List<Participant> to = contactList.getToList();
            for(Participant p : to) {
                if(p.getEmail().equals(getEmail()))
                    mToSelected = true;
            }

            List<Participant> cc = contactList.getCcList();
            for(Participant p : cc) {
                if(p.getEmail().equals(getEmail()))
                    mCcSelected = true;
            }

            List<Participant> bcc = contactList.getBccList();
            for(Participant p : bcc) {
                if(p.getEmail().equals(getEmail()))
                    mBccSelected = true;
            }
        }
    }
}
