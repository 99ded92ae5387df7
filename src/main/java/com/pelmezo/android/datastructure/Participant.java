/*
 * Holds a mail participant's name and email address and passes it between Android components as a
 * Parcelable. Identity rests on the email alone, so participants with different names but the same
 * address are equal. The display helpers fall back from a blank name to the part of the address
 * before '@', and isMe checks the address against the signed-in account taken from Session.
 */
package com.pelmezo.android.datastructure;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.library.Session;

public class Participant implements Parcelable {
    private final String mName;
    private final String mEmail;

    public Participant(String name, String email) {
        mName = name;
        mEmail = email;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other swaps name and email.
     */
    public Participant(Parcel in) {
        mName = in.readString();
        mEmail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mEmail);
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDescriptionName() {
        // An empty or whitespace-only name falls back to the text before the first '@', so 'jo@x'
        // yields 'jo'; this path needs mEmail to contain '@'.
        return TextUtils.isEmpty(mName) || TextUtils.getTrimmedLength(mName) == 0 ?
                mEmail.substring(0, mEmail.indexOf("@")) : mName;
    }

    public boolean isMe() {
        return Session.getInstance().getNamespace().getEmailAddress().equals(mEmail);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Participant && ((Participant)o).getEmail().equals(mEmail);
    }

    @Override
    public int hashCode() {
        return mEmail == null ? 0 : mEmail.hashCode();
    }

    public String getNameAndEmail(Resources resources) {
        return String.format(resources.getString(R.string.email_name_format),
                getDescriptionName(), getEmail());
    }

    public static final Parcelable.Creator<Participant> CREATOR
            = new Parcelable.Creator<Participant>() {
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
