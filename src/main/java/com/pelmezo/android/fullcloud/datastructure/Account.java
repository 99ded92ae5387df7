/*
 * Holds one mail account. The id, address, provider and organization unit are fixed at
 * construction; the display name and sync state can be changed through setters. A sync-progress
 * string, which nothing changes after construction, is compared with two constants to tell whether
 * initial sync is running or finished. Instances are parceled field by field in one fixed order.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Account implements Parcelable{

    /**
     * isInInitialSync and isInitialSyncCompleted each compare mSyncProgress with one of these two
     * values, so any other progress string makes both return false.
     */
    public final static String SYNC_PROGRESS_IN_INITIAL_SYNC = "initial";
    public final static String SYNC_PROGRESS_INITIAL_SYNC_COMPLETED = "poll";

    private static final String TOPIC_PREFIX = "email";

    private final String mAccountId;
    private final String mEmailAddress;
    private final String mProvider;
    private final String mOrganizationUnit;

    private String mName;
    private String mSyncState;
    private String mSyncProgress;

    public Account(String accountId, String emailAddress, String provider, String organizationUnit, String name, String syncState, String syncProgress) {
        mAccountId = accountId;
        mEmailAddress = emailAddress;
        mProvider = provider;
        mOrganizationUnit = organizationUnit;
        mName = name;
        mSyncState = syncState;
        // A null progress counts as initial sync, so an account built here without a progress
        // value reports isInInitialSync as true.
        mSyncProgress = syncProgress == null ? SYNC_PROGRESS_IN_INITIAL_SYNC : syncProgress;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getName() {
        return mName;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * Returns the account id unchanged as the push topic.
     */
    public String getPushTopicString() {
        return mAccountId;
    }

    public String getSyncState() {
        return mSyncState;
    }

    public String getmOrganizationUnit() {
        return mOrganizationUnit;
    }

    public boolean isInInitialSync() {
        // TextUtils.equals accepts null on either side, so a null progress gives false here
        // instead of an exception.
        return TextUtils.equals(SYNC_PROGRESS_IN_INITIAL_SYNC, mSyncProgress);
    }

    public boolean isInitialSyncCompleted() {
        return TextUtils.equals(SYNC_PROGRESS_INITIAL_SYNC_COMPLETED, mSyncProgress);
    }

    public void setSyncState(String mSyncState) {
        this.mSyncState = mSyncState;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. For example, byte 0x3A gives v
     * = 58, 58 >>> 4 = 3 and 58 & 0x0F = 10, so the output is "3a". Masking with 0xFF makes a
     * negative byte such as -1 read as 255, which gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private final char[] hexArray = "0123456789abcdef".toCharArray();

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Account(Parcel): id, email, provider,
        // organization unit, name, sync state, sync progress.
        dest.writeString(this.mAccountId);
        dest.writeString(this.mEmailAddress);
        dest.writeString(this.mProvider);
        dest.writeString(this.mOrganizationUnit);
        dest.writeString(this.mName);
        dest.writeString(this.mSyncState);
        dest.writeString(this.mSyncProgress);
    }

    public Account(Parcel in) {
        this.mAccountId = in.readString();
        this.mEmailAddress = in.readString();
        this.mProvider = in.readString();
        this.mOrganizationUnit = in.readString();
        this.mName = in.readString();
        this.mSyncState = in.readString();
        this.mSyncProgress = in.readString();
    }
}
