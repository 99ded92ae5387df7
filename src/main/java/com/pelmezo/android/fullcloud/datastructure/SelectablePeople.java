/*
 * Extends Participant with selection state for the To, Cc and Bcc recipient fields plus a
 * newly-added marker, and writes that state to a Parcel after the participant fields. The two
 * setTypeVia overloads load the state from either another list of selectable people or a message's
 * ContactList, matching entries by exact email.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class SelectablePeople extends Participant implements Parcelable {
    private boolean mToSelected;
    private boolean mCcSelected;
    private boolean mBccSelected;
    private boolean mNewlyAdded;

    /**
     * Copies only the name, email and background id, and the Participant constructor lowercases
     * the email. The avatar URL, contact and invitation flags and contactId are not carried over,
     * and all four flags start false.
     */
    public SelectablePeople(Participant participant) {
        super(participant.getName(), participant.getEmail(), participant.getmDefaultBackgroundId());
        mToSelected = false;
        mCcSelected = false;
        mBccSelected = false;
        mNewlyAdded = false;
    }

    /**
     * Reads the four flags after the participant fields, in the order writeToParcel writes them.
     */
    public SelectablePeople(Parcel in) {
        super(in);
        mToSelected = in.readByte() != 0;
        mCcSelected = in.readByte() != 0;
        mBccSelected = in.readByte() != 0;
        mNewlyAdded = in.readByte() != 0;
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

    public boolean isNewlyAdded() {
        return mNewlyAdded;
    }

    public boolean isSelected() {
        return mToSelected || mCcSelected || mBccSelected;
    }

    public void setTo(boolean to) {
        this.mToSelected = to;
    }

    public void setCc(boolean cc) {
        this.mCcSelected = cc;
    }

    public void setBcc(boolean bcc) {
        this.mBccSelected = bcc;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.mNewlyAdded = newlyAdded;
    }

    /**
     * Copies To, Cc and Bcc from each entry with the same email, so a later match overrides an
     * earlier one. With no match the flags stay as they were, and the newly-added flag is never
     * touched.
     */
    public void setTypeVia(List<SelectablePeople> selectablePeople) {
        for (SelectablePeople selectablePerson : selectablePeople) {
            if (TextUtils.equals(selectablePerson.getEmail(), getEmail())) {
                mToSelected = selectablePerson.isTo();
                mCcSelected = selectablePerson.isCc();
                mBccSelected = selectablePerson.isBcc();
            }
        }
    }

    /**
     * Only ever sets flags to true and never clears them, and an address found in several lists
     * gets several flags. A null list changes nothing.
     */
    public void setTypeVia(ContactList contactList) {
        if (contactList != null) {
            for (Participant toPeople : contactList.getToList()) {
                if (TextUtils.equals(toPeople.getEmail(), getEmail())) {
                    mToSelected = true;
                }
            }
            for (Participant ccPeople : contactList.getCcList()) {
                if (TextUtils.equals(ccPeople.getEmail(), getEmail())) {
                    mCcSelected = true;
                }
            }
            for (Participant bccPeople : contactList.getBccList()) {
                if (TextUtils.equals(bccPeople.getEmail(), getEmail())) {
                    mBccSelected = true;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mToSelected ? 1 : 0));
        dest.writeByte((byte) (mCcSelected ? 1 : 0));
        dest.writeByte((byte) (mBccSelected ? 1 : 0));
        dest.writeByte((byte) (mNewlyAdded ? 1 : 0));
    }

    public static final Creator<SelectablePeople> CREATOR = new Creator<SelectablePeople>() {
        @Override
        public SelectablePeople createFromParcel(Parcel in) {
            return new SelectablePeople(in);
        }

        @Override
        public SelectablePeople[] newArray(int size) {
            return new SelectablePeople[size];
        }
    };
}
