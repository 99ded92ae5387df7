/*
 * Holds one account's session data and carries it through a Parcel: tokens, the Account and its
 * user Contact, signature, notification level, canonical labels and a sent-thread cursor. The tag
 * getters search mCanonicalTags by label name, so they return null until that list is filled.
 * loadProfile fetches contacts only for accounts that ContactSync does not report as migrated.
 * Equality is by account id, so mAccount and its id must be set before comparing.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.audio.ContactSync;

import java.util.ArrayList;
import java.util.List;

public class UserProfile2 implements Parcelable {
    private static final String CANONICAL_TAG_INBOX = "inbox";
    private static final String CANONICAL_TAG_ARCHIVE = "archive";
    private static final String CANONICAL_TAG_ALL = "all";
    private static final String CANONICAL_TAG_TRASH = "trash";
    private static final String CANONICAL_TAG_SENT = "sent";
    private static final String OU_FOLDER = "folder";

    public String mOtherToken;
    public String mOtherPlatform;

    /**
     * Needs mUser to be set, and returns Contact.getShortName, which consults the current session.
     */
    public String getUserName() {
        return mUser.getShortName();
    }

    public String getEmail() {
        return mAccount.mEmailAddress;
    }

    /**
     * Fetches this account's contacts from the server unless they were already fetched.
     */
    public void loadProfile() {
        if (!ContactSync.isMigrated(mAccount.mEmailAddress)) {
            ContactSync.fetchContacts(this);
        }
    }

    /**
     * The archive label is not required, so an account with inbox, sent and trash labels passes.
     */
    public boolean hasStandardTags() {
        return getInboxTag() != null && getSentTag() != null && getTrashTag() != null;
    }

    public MailLabel getInboxTag() {
        for (MailLabel label : mCanonicalTags) {
            if (TextUtils.equals(label.mName, CANONICAL_TAG_INBOX)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Returns whichever of "archive" or "all" comes first in the list, so either name can serve as
     * the archive label.
     */
    public MailLabel getArchiveTag() {
        for (MailLabel label : mCanonicalTags) {
            if (TextUtils.equals(label.mName, CANONICAL_TAG_ARCHIVE)) {
                return label;
            }
            if (TextUtils.equals(label.mName, CANONICAL_TAG_ALL)) {
                return label;
            }
        }
        return null;
    }

    public MailLabel getTrashTag() {
        for (MailLabel label : mCanonicalTags) {
            if (TextUtils.equals(label.mName, CANONICAL_TAG_TRASH)) {
                return label;
            }
        }
        return null;
    }

    public MailLabel getSentTag() {
        for (MailLabel label : mCanonicalTags) {
            if (TextUtils.equals(label.mName, CANONICAL_TAG_SENT)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when either profile lacks an account or this one lacks an
     * account id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserProfile2) {
            UserProfile2 user = (UserProfile2)o;
            return user.mAccount.mAccountId.equals(mAccount.mAccountId);
        }
        return false;
    }

    public boolean isFolderAccount() {
        return TextUtils.equals(this.mAccount.mOrganizationUnit, OU_FOLDER);
    }

    /**
     * Reads the default signature through the application instance, so the app must be initialised
     * first; the Parcel constructor does not do this.
     */
    public UserProfile2() {
        mSignature = Mailtime.getInstance().getString(R.string.default_signature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mAccessToken);
        dest.writeParcelable(mAccount, flag);
        dest.writeParcelable(mUser, flag);
        dest.writeString(mToken);
        dest.writeString(mPlatform);
        dest.writeString(mOtherToken);
        dest.writeString(mOtherPlatform);
        dest.writeString(mSignature);
        dest.writeInt(mNotificationSettings);
        dest.writeTypedList(mCanonicalTags);
        dest.writeLong(mOldestSentThreadCursor);
        dest.writeString(mMdtToken);
    }

    public String mAccessToken;
    public Account mAccount;
    public Contact mUser;
    public String mToken;
    public String mPlatform;
    public String mSignature;
    /**
     * Defaults to ALL_NOTIFICATION (2); the values follow the constants below.
     */
    public int mNotificationSettings = 2;

    public List<MailLabel> mCanonicalTags = new ArrayList<>();
    /**
     * Starts at the time the object is created.
     */
    public long mOldestSentThreadCursor = Util.getCurrentUnixTimeStamp();

    public static final int NO_NOTIFICATION = 0;
    public static final int IMPORTANT_NOTIFICATION = 1;
    public static final int ALL_NOTIFICATION = 2;

    /**
     * Reads back in writeToParcel's order. Field initializers run first, so readTypedList fills
     * the list they created, and mSignature comes only from the parcel, never from the default
     * string.
     */
    public UserProfile2(Parcel source) {
        mAccessToken = source.readString();
        mAccount = source.readParcelable(Account.class.getClassLoader());
        mUser = source.readParcelable(Contact.class.getClassLoader());
        mToken = source.readString();
        mPlatform = source.readString();
        mOtherToken = source.readString();
        mOtherPlatform = source.readString();
        mSignature = source.readString();
        mNotificationSettings = source.readInt();
        source.readTypedList(mCanonicalTags, MailLabel.CREATOR);
        mOldestSentThreadCursor = source.readLong();
        mMdtToken = source.readString();
    }

    public String mMdtToken;

    public static final Parcelable.Creator<UserProfile2> CREATOR = new Parcelable.Creator<UserProfile2>() {
        @Override
        public UserProfile2 createFromParcel(Parcel source) {
            return new UserProfile2(source);
        }

        @Override
        public UserProfile2[] newArray(int size) {
            return new UserProfile2[size];
        }
    };
}
