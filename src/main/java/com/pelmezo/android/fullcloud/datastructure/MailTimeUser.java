/*
 * Holds the signed-in mail user's state and passes it between components as a Parcelable. That
 * state covers the account and participant records, tokens and platforms, signature, notification
 * level, a sent-thread cursor, a data-sharing flag and the account's canonical tags. The tag
 * helpers scan the canonical list by name. Name, email, id and sync state are read through the
 * Account or the Participant, so those must be set first. Two users are equal when their account
 * ids match.
 */
package com.pelmezo.android.fullcloud.datastructure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.R;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.ArrayList;
import java.util.List;

public class MailTimeUser implements Parcelable {

    private List<Tag> mCanonicalTags = new ArrayList<>();
    private Account mAccount;
    private Participant mUser;
    private String mAccessToken;
    private String mToken;
    private String mPlatform;
    private String mOtherToken;
    private String mOtherPlatform;
    /**
     * Defaults to ALL_NOTIFICATION (2); the setter stores any int as given, with no check against
     * the three constants.
     */
    private int mNotificationSettings = 2;
    /**
     * Set from Util.getCurrentUnixTimeStamp() when the object is built; the Parcel constructor
     * then overwrites it with the parceled value.
     */
    private long mOldestSentThreadCursor = Util.getCurrentUnixTimeStamp();
    private String mMdtToken;
    private boolean mStopSharingData = false;
    private String mSignature;

    /**
     * Needs Mailtime.getInstance() to be set before construction, or this throws.
     */
    public MailTimeUser() {
        super();
        mSignature = Mailtime.getInstance().getString(R.string.default_signature);
    }


    /**
     * True only when inbox, sent and trash tags are all found among the canonical tags; the
     * archive and all tags are not required.
     */
    public boolean hasEssentialTag(){
        return ((getInboxTag()!=null)&&(getSentTag()!=null)&&(getTrashTag() !=null));
    }

    public static final int NO_NOTIFICATION = 0;
    public static final int IMPORTANT_NOTIFICATION = 1;
    public static final int ALL_NOTIFICATION = 2;

    /**
     * Reads fields in the order writeToParcel writes them. The tags are filled into the list
     * created by the field initializer, and the signature comes from the parcel, so this path does
     * not need Mailtime.getInstance().
     */
    public MailTimeUser(Parcel in) {
        mAccessToken = in.readString();
        mAccount = in.readParcelable(Account.class.getClassLoader());
        mUser = in.readParcelable(Participant.class.getClassLoader());
        mToken = in.readString();
        mPlatform = in.readString();
        mOtherToken = in.readString();
        mOtherPlatform = in.readString();
        mSignature = in.readString();
        mNotificationSettings = in.readInt();
        in.readTypedList(mCanonicalTags, Tag.CREATOR);
        mOldestSentThreadCursor = in.readLong();
        mMdtToken = in.readString();
        // Parcel has readBoolean and writeBoolean only from Android API level 29.
        mStopSharingData = in.readBoolean();
    }

    public static final Creator<MailTimeUser> CREATOR = new Creator<MailTimeUser>() {
        @Override
        public MailTimeUser createFromParcel(Parcel in) {
            return new MailTimeUser(in);
        }

        @Override
        public MailTimeUser[] newArray(int size) {
            return new MailTimeUser[size];
        }
    };

    /**
     * Appends without removing duplicates; the name lookups below return the first matching tag in
     * list order.
     */
    public void addCanonicalTags(final List<Tag> canonicalTags) {
        mCanonicalTags.addAll(canonicalTags);
    }

    public List<Tag> getCanonicalTags() {
        return mCanonicalTags;
    }

    /**
     * Scans the list in order and returns null when no canonical tag has this exact name; the
     * other single-name lookups work the same way.
     */
    public Tag getAllMailTag() {
        for (Tag tag : mCanonicalTags) {
            if (TextUtils.equals(tag.getName(), "all")) return tag;
        }
        return null;
    }

    public Tag getInboxTag() {
        for (Tag tag : mCanonicalTags) {
            if (TextUtils.equals(tag.getName(), "inbox")) return tag;
        }
        return null;
    }
    public Tag getSentTag() {
        for (Tag tag : mCanonicalTags) {
            if (TextUtils.equals(tag.getName(), "sent")) return tag;
        }
        return null;
    }

    public Tag getTrashTag() {
        for (Tag tag : mCanonicalTags) {
            if (TextUtils.equals(tag.getName(), "trash")) return tag;
        }
        return null;
    }

    /**
     * Returns the first tag named archive or all, whichever comes earlier in the list. For
     * example, with tags [inbox, all, archive] it returns all. Returns null when neither exists.
     */
    public Tag getArchiveTag() {
        for (Tag tag : mCanonicalTags) {
            if (TextUtils.equals(tag.getName(), "archive")) return tag;
            if (TextUtils.equals(tag.getName(), "all")) return tag;
        }
        return null;
    }
    /**
     * Throws NullPointerException if setAccount has not been called, as do the other getters that
     * go through mAccount.
     */
    public String getSyncState() {
        return mAccount.getSyncState();
    }

    /**
     * Keeps the given list reference instead of copying it, so later changes to the caller's list
     * show up in every tag lookup.
     */
    public void setCanonicalTags(List<Tag> tags){
        this.mCanonicalTags = tags;
    }

    public String getRealName() {
        return mUser.getName();
    }

    public String getName() {
        return mUser.getDescriptionName();
    }

    public String getAccountId() {
        return mAccount.getAccountId();
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getEmail() {
        return mAccount.getEmailAddress();
    }

    /**
     * Updates the name on both the participant and the account so the two stay in step; both must
     * already be set.
     */
    public void setName(String name) {
        mUser.setmName(name);
        mAccount.setmName(name);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public void setUser(Participant user) {
        mUser = user;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setOtherToken(String otherToken) {
        mOtherToken = otherToken;
    }

    public void setOtherPlatform(String otherPlatform) {
        mOtherPlatform = otherPlatform;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Participant getParticipant() {
        return mUser;
    }

    public String getToken() {
        return mToken;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getOtherToken() {
        return mOtherToken;
    }

    public String getOtherPlatform() {
        return mOtherPlatform;
    }

    public String getSignature() {
        return mSignature;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeParcelable(mAccount, flags);
        dest.writeParcelable(mUser, flags);
        dest.writeString(mToken);
        dest.writeString(mPlatform);
        dest.writeString(mOtherToken);
        dest.writeString(mOtherPlatform);
        dest.writeString(mSignature);
        dest.writeInt(mNotificationSettings);
        dest.writeTypedList(mCanonicalTags);
        dest.writeLong(mOldestSentThreadCursor);
        dest.writeString(mMdtToken);
        dest.writeBoolean(mStopSharingData);
    }

    public int getNotificationSettings() {
        return mNotificationSettings;
    }

    public void setNotificationSettings(int notificationSettings) {
        mNotificationSettings = notificationSettings;
    }

    public String getOrganizationUnit() {
        return mAccount.getmOrganizationUnit();
    }

    /**
     * True only when the account's organization unit is exactly "folder"; a null unit gives false.
     */
    public boolean isFolder() {
        if (TextUtils.equals(mAccount.getmOrganizationUnit(), "folder")){
            return true;
        } else {
            return false;
        }
    }
    public long getmOldestSentThreadCursor() {
        return mOldestSentThreadCursor;
    }

    public void setmOldestSentThreadCursor(long mOldestSentThreadCursor) {
        this.mOldestSentThreadCursor = mOldestSentThreadCursor;
    }

    public String getMdtToken() {
        return mMdtToken;
    }

    public void setMdtToken(String mdtToken) {
        mMdtToken = mdtToken;
    }

    public boolean isStopSharingData() {
        return mStopSharingData;
    }

    public void setStopSharingData(boolean stopSharingData) {
        mStopSharingData = stopSharingData;
    }

    /**
     * Compares account ids only. Both users need an account, and the other user's id must be
     * non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object otherUser) {
        if (otherUser instanceof MailTimeUser) return ((MailTimeUser) otherUser).getAccountId().equals(this.getAccountId());
        else return false;
    }
}
