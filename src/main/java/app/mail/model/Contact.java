/*
 * Models a mail contact keyed by its email address, with an optional name, avatar URL and server
 * id, and passes it through a Parcel. Display helpers choose between the name and the email.
 * getShortName and isSelf compare the email with the current session's account, so they need a
 * signed-in user. Avatar URLs come from the stored value, ContactEmailCache, or a logo URL built
 * from the email's domain, chosen with ContactSync. Equality and hashing use only the email, so
 * one address stays one contact in sets and maps.
 */
package app.mail.model;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.audio.ContactEmailCache;
import app.mail.audio.ContactSync;

public class Contact implements Parcelable{
    /**
     * Only the three-argument constructor lower-cases the email; the Parcel, Recipient and
     * UserProfile constructors keep the given case, and equals compares case-sensitively.
     */
    public final String mEmail;
    @Deprecated public final int mDefaultBackgroundId;
    public String mName;
    public String mAvatarUrl;
    public String contactId;

    public boolean mIsContact;

    public boolean mInvited = false;

    /**
     * A null, empty or whitespace-only name falls back to the email. For example, "  Ann " gives
     * "Ann", while "   " gives the email.
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(mName) && TextUtils.getTrimmedLength(mName) != 0 ? mName.trim() : mEmail;
    }


    /**
     * The arguments are in the opposite order to the constructor, which takes the name first; the
     * background id is derived from the email.
     */
    public static Contact create(String email, String name){
        return new Contact(name, email, Util.getAvatarId(email));
    }

    public String getShortName() {
        if (TextUtils.equals(Session.getInstance().getCurrentUser().mAccount.mEmailAddress, mEmail)) {
            String userName = Session.getInstance().getCurrentUser().mUser.mName;
            if (!TextUtils.isEmpty(userName)) {
                return userName;
            }
        }
        if (!TextUtils.isEmpty(mName) && TextUtils.getTrimmedLength(mName) != 0) {
            return mName.trim();
        }
        if (!Util.isValidEmailAddress(mEmail)) {
            return mEmail;
        }
        return mEmail.substring(0, mEmail.indexOf("@"));
    }


    /**
     * The ContactSync.isSynced flag makes getAvatarUrl choose between the stored avatar URL and
     * the domain logo URL.
     */
    public String getGravatarUrl() {
        return getAvatarUrl(ContactSync.isSynced(mEmail));
    }

    /**
     * Returns null when the chosen URL is null or empty.
     */
    public Uri getAvatarUri() {
        String url = getGravatarUrl();
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    /**
     * Takes up to two initials from the first two space-separated words, but only if the first
     * word starts with a letter. For example, "ann lee smith" gives "AL" and "ann 2nd" gives "A".
     * An empty name uses the email's first character, while a name starting with a space or a
     * non-letter gives "". mName must be non-null, because split runs before the empty check.
     */
    public String getInitials() {
        String[] words = mName.split(" +");
        StringBuilder initials = new StringBuilder();
        if (words.length > 0 && words[0].length() > 0 && Character.isLetter(words[0].charAt(0))) {
            for (int i = 0; i < 2; i++) {
                if (i < words.length && words[i].length() > 0 && Character.isLetter(words[i].charAt(0))) {
                    initials.append(Character.toUpperCase(words[i].charAt(0)));
                }
            }
        } else {
            if (TextUtils.isEmpty(mName)) {
                initials.append(Character.toUpperCase(mEmail.charAt(0)));
            } else {
                return "";
            }
        }
        return initials.toString();
    }

    public boolean isInvited() {
        return mInvited;
    }

    /**
     * Equal when emails match; hashCode is derived from the email to match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Contact && TextUtils.equals(((Contact)obj).mEmail, mEmail);
    }

    @Override
    public int hashCode() {
        return mEmail == null ? 0 : mEmail.hashCode();
    }

    /**
     * Makes the same comparison as the first check in getShortName and likewise needs a current
     * user.
     */
    public boolean isSelf() {
        return TextUtils.equals(Session.getInstance().getCurrentUser().mAccount.mEmailAddress, mEmail);
    }

    @Override
    public String toString() {
        return "mName: " + mName + ", mEmail: " + mEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name, email, background id and avatar URL, then two flag bytes; the Parcel
     * constructor and Recipient's parcel code depend on this order. contactId is not written, so
     * it is null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeInt(mDefaultBackgroundId);
        dest.writeString(mAvatarUrl);
        dest.writeByte((byte)(mIsContact ? 1 : 0));
        dest.writeByte((byte)(mInvited ? 1 : 0));
    }

    public Contact(String contactName, String contactEmail, int defaultBackgroundId) {
        mName = contactName;
        mEmail = contactEmail.toLowerCase();
        mDefaultBackgroundId = defaultBackgroundId;
    }

    public void setInvited(boolean invited) {
        mInvited = invited;
    }

    public String getFormattedName(Resources resources) {
        return String.format(resources.getString(R.string.email_name_format), getShortName(), mEmail);
    }

    public Contact(Parcel source) {
        mName = source.readString();
        mEmail  = source.readString();
        mDefaultBackgroundId = source.readInt();
        mAvatarUrl = source.readString();
        mIsContact = (source.readByte() != 0);
        mInvited = (source.readByte() != 0);
    }

    public String getAvatarUrl(boolean isPreferClearbitLogo) {
        if (isPreferClearbitLogo) {
            return mAvatarUrl;
        }
        // Fall back to the logo of the email's domain
        if (2 == mEmail.split("@").length) {
            return "https://logo.clearbit.com/" + mEmail.split("@")[1];
        }
        else {
            return null;
        }
    }

    /**
     * Turns a Recipient back into a plain Contact. The avatar URL, contactId and invited flag are
     * left unset, and the email keeps its case.
     */
    public Contact(Recipient recipient) {
        mName = recipient.mName;
        mEmail = recipient.mEmail;
        mDefaultBackgroundId = recipient.mDefaultBackgroundId;
        mIsContact = true;
    }

    /**
     * With byAvatarOnly set, fills an empty avatar URL from the email cache and reports whether
     * one is now present. Without it, nothing changes and the result is always true.
     */
    public boolean ensureAvatarUrl(boolean byAvatarOnly){
        if(byAvatarOnly){
            if(TextUtils.isEmpty(mAvatarUrl)){
                mAvatarUrl = ContactEmailCache.emailCache.get(mEmail);
            }
            return !TextUtils.isEmpty(mAvatarUrl);
        }else{
            return true;
        }
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };


    /**
     * A missing display name becomes the part of the email before "@", so in that case
     * profile.email must contain "@" or substring throws. mInvited takes the value of
     * profile.enabled.
     */
    public Contact(UserProfile profile) {
        contactId = profile.userId;
        mName = TextUtils.isEmpty(profile.displayName) ? profile.email.substring(0, profile.email.indexOf("@")) : profile.displayName;
        mEmail = profile.email;
        mAvatarUrl = profile.avatarUrl;
        mIsContact = true;
        mDefaultBackgroundId = Util.getAvatarId(mEmail);
        mInvited = profile.enabled;
    }
}
