/*
 * Extends Contact with To, Cc and Bcc selection flags and a newly-added mark, and parcels them
 * after the Contact fields.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Recipient extends Contact implements Parcelable{

    public boolean mToSelected;
    public boolean mCcSelected;
    public boolean mBccSelected;

    public boolean mNewlyAdded;

    /**
     * Copies only the name, email and background id, and the email passes through the lower-casing
     * constructor. The avatar URL, contactId and contact flags are not copied.
     */
    public Recipient(Contact contact) {
        super(contact.mName, contact.mEmail, contact.mDefaultBackgroundId);
        mToSelected = false;
        mCcSelected = false;
        mBccSelected = false;
        mNewlyAdded = false;
    }

    /**
     * True when the recipient is selected for any of To, Cc or Bcc.
     */
    public boolean isSelected() {
        return mToSelected || mCcSelected || mBccSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The four flags follow Contact's fields, matching the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flag);
        dest.writeByte((byte)(mToSelected ? 1 : 0));
        dest.writeByte((byte)(mCcSelected ? 1 : 0));
        dest.writeByte((byte)(mBccSelected ? 1 : 0));
        dest.writeByte((byte)(mNewlyAdded ? 1 : 0));
    }

    public Recipient(Parcel source) {
        super(source);
        mToSelected = (source.readByte() != 0);
        mCcSelected = (source.readByte() != 0);
        mBccSelected = (source.readByte() != 0);
        mNewlyAdded = (source.readByte() != 0);
    }

    public static final Parcelable.Creator<Recipient> CREATOR = new Parcelable.Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel source) {
            return new Recipient(source);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };
}
