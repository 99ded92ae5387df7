/*
 * Immutable record of one account's identity values, passed between components as a Parcel. Its
 * name and email become the default sender of a ContactList, and its namespace id goes into
 * attachment download URLs.
 */
package com.pelmezo.android.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class Namespace implements Parcelable {
    private final String mAccountId;
    private final String mEmailAddress;
    private final String mId;
    private final String mName;
    private final String mNamespaceId;
    private final String mProvider;

    public Namespace(String accountId, String emailAddress, String id, String name,
            String namespaceId, String provider) {
        mAccountId = accountId;
        mEmailAddress = emailAddress;
        mId = id;
        mName = name;
        mNamespaceId = namespaceId;
        mProvider = provider;
    }

    /**
     * Reads the six strings in the exact order writeToParcel writes them, so any change must be
     * made in both places.
     */
    public Namespace(Parcel in) {
        mAccountId = in.readString();
        mEmailAddress = in.readString();
        mId = in.readString();
        mName = in.readString();
        mNamespaceId = in.readString();
        mProvider = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mAccountId);
        out.writeString(mEmailAddress);
        out.writeString(mId);
        out.writeString(mName);
        out.writeString(mNamespaceId);
        out.writeString(mProvider);
    }

    /**
     * Only the email, name and namespace id have getters; the account id, id and provider are
     * stored and parceled only.
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getName() {
        return mName;
    }

    public String getNamespaceId() {
        return mNamespaceId;
    }

    public static final Parcelable.Creator<Namespace> CREATOR = new Parcelable.Creator<Namespace>() {
        public Namespace createFromParcel(Parcel in) {
            return new Namespace(in);
        }

        public Namespace[] newArray(int size) {
            return new Namespace[size];
        }
    };
}
