/*
 * Holds one mail account's identity and sync status and lets it travel between Android components
 * as a Parcelable. The main constructor fills the fields from its arguments. writeToParcel
 * flattens the seven strings in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. isInitialSyncing compares the sync progress with
 * the initial-sync constant.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Account implements Parcelable {

    public static final String TOPIC_PREFIX = "email";
    // { Sync state
    public static final String SYNC_PROGRESS_IN_INITIAL_SYNC = "initial";
    public static final String SYNC_PROGRESS_INITIAL_SYNC_COMPLETED = "poll";
    // }

    public final String mAccountId;
    public final String mEmailAddress;
    public final String mOrganizationUnit;
    public final String mProvider;
    public String mName;
    public String mSyncState;
    public String mSyncProgress;

    public final char[] hexArray = "0123456789abcdef".toCharArray();

    public Account(String accountId, String emailAddress, String provider, String orgUnit, String name,
                   String syncState, String syncProgress) {
        mAccountId = accountId;
        mEmailAddress = emailAddress;
        mProvider = provider;
        mOrganizationUnit = orgUnit;
        mName = name;
        mSyncState = syncState;
        // A null progress becomes the initial-sync value, so a freshly built account with no
        // progress reports isInitialSyncing as true until the progress is set to something else.
        mSyncProgress = syncProgress != null ? syncProgress : SYNC_PROGRESS_IN_INITIAL_SYNC;
    }

    public boolean isInitialSyncing() {
        // TextUtils.equals accepts null, so a null progress returns false instead of throwing.
        return TextUtils.equals(SYNC_PROGRESS_IN_INITIAL_SYNC, mSyncProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is the wire format: the Parcel constructor must read the same seven
        // strings in exactly this sequence, or values land in the wrong fields.
        parcel.writeString(mAccountId);
        parcel.writeString(mEmailAddress);
        parcel.writeString(mProvider);
        parcel.writeString(mOrganizationUnit);
        parcel.writeString(mName);
        parcel.writeString(mSyncState);
        parcel.writeString(mSyncProgress);
    }

    public Account(Parcel parcel) {
        mAccountId = parcel.readString();
        mEmailAddress = parcel.readString();
        mProvider = parcel.readString();
        mOrganizationUnit = parcel.readString();
        mName = parcel.readString();
        mSyncState = parcel.readString();
        // The value is read back exactly as written, so this constructor applies no null default
        // to the progress, unlike the main constructor.
        mSyncProgress = parcel.readString();
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel p) {
            return new Account(p);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
