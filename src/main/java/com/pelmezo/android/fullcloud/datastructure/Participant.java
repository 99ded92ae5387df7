/*
 * Represents one mail address with an optional display name, avatar data and contact and
 * invitation flags, and can be passed between Android components as a Parcelable. Identity is the
 * email alone: equals and hashCode ignore every other field, and ParticipantsUpdateInfo relies on
 * this when it diffs lists. The display helpers derive a name, initials or an avatar URL from the
 * stored name and email, and some of them consult the session's current user or the static avatar
 * sender tables.
 */
package com.pelmezo.android.fullcloud.datastructure;

import L3.AvatarUrls;
import L3.AvatarSenders;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;

import java.util.Locale;

public class Participant implements Parcelable {
    @Deprecated
    private final int mDefaultBackgroundId;
    private final String mEmail;
    private String mName;
    private String contactId;
    private String mAvatarUrl;
    private boolean mIsContact;
    private boolean mInvited = false;

    /**
     * The email must not be null. This constructor lowercases it with the root locale, while the
     * other constructors keep the email's case, and equals compares case-sensitively.
     */
    public Participant(String name, String email, int defaultBackgroundId) {
        mName = name;
        mEmail = email.toLowerCase(Locale.ROOT);
        mDefaultBackgroundId = defaultBackgroundId;
    }

    /**
     * Reads in the order writeToParcel writes; contactId is not in the parcel, so it is null after
     * a round trip.
     */
    public Participant(Parcel in) {
        mName = in.readString();
        mEmail = in.readString();
        mDefaultBackgroundId = in.readInt();
        mAvatarUrl = in.readString();
        mIsContact = in.readByte() != 0;
        mInvited = in.readByte() != 0;
    }

    /**
     * Copies only the name, email and background id and marks the result as a contact; the avatar
     * URL and contactId stay null.
     */
    public Participant(SelectablePeople selectablePeople) {
        mName = selectablePeople.getName();
        mEmail = selectablePeople.getEmail();
        mDefaultBackgroundId = selectablePeople.getmDefaultBackgroundId();
        mIsContact = true;
    }

    /**
     * A blank contact name falls back to the text before the first @ of the email, so an unnamed
     * contact with email jo@x gets the name jo. It falls back to an empty string when the email is
     * null or has no @.
     */
    public Participant(Contact contact) {
        contactId = contact.getId();
        mName = TextUtils.isEmpty(contact.getName()) ? (contact.getEmail() != null && contact.getEmail().contains("@") ?
                contact.getEmail().substring(0, contact.getEmail().indexOf("@")) : ""):contact.getName();
        mEmail = contact.getEmail();
        mAvatarUrl = contact.getAvatarUrl();
        mIsContact = true;
        mDefaultBackgroundId = Util.getAvatarId(mEmail);
        mInvited = contact.isInvited();
    }

    public static Participant newInstance(String email, String name) {
        return new Participant(name, email, Util.getAvatarId(email));
    }

    /**
     * Name, avatar and flags play no part, so two entries with the same address but different
     * names are equal.
     */
    @Override
    public boolean equals(Object o) {
        // hashCode is derived from the email as well, so hash-based collections treat equal
        // participants as the same.
        return o != null && o instanceof Participant && TextUtils.equals(((Participant) o).getEmail(), mEmail);
    }

    @Override
    public int hashCode() {
        return mEmail == null ? 0 : mEmail.hashCode();
    }

    public boolean isContact() {
        return mIsContact;
    }

    public void setIsContact(boolean isContact) {
        this.mIsContact = isContact;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public int getmDefaultBackgroundId() {
        return mDefaultBackgroundId;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Uses the trimmed name, or the email when the name is null, empty or only whitespace.
     */
    public String getComparisonID() {
        if (TextUtils.isEmpty(mName) || TextUtils.getTrimmedLength(mName) == 0) {
            return mEmail;
        }
        return mName.trim();
    }

    public void setmName(String name) {
        mName = name;
    }

    /**
     * Needs a non-null email with exactly one @ and text after it. split drops trailing empty
     * parts, so jo@ yields one part and returns null, while jo@x builds a logo-service URL for the
     * domain x.
     */
    public String getNewsletterAvatarUrl() {
        if (2 == mEmail.split("@").length) {
            return "https://logo.clearbit.com/" + mEmail.split("@")[1];
        }
        return null;
    }

    public String getDisplayAvatarUrl(boolean avatarInList) {
        if (avatarInList) {
            return mAvatarUrl;
        }
        return getNewsletterAvatarUrl();
    }

    /**
     * Uses the stored avatar URL for emails listed in AvatarSenders.EMAILS and the domain logo URL
     * for all others.
     */
    public String getDisplayAvatarUrl() {
        boolean avatarInList = AvatarSenders.EMAILS.contains(mEmail);
        return getDisplayAvatarUrl(avatarInList);
    }

    /**
     * For listed senders, fills a missing avatar URL from AvatarUrls.AVATAR_URLS keyed by email,
     * so this call can change the stored URL; it reports whether a URL is now set. Unlisted
     * senders always report true.
     */
    public boolean isHasAvatar(boolean avatarInList) {
        if (avatarInList) {
            if (TextUtils.isEmpty(mAvatarUrl)) {
                mAvatarUrl = AvatarUrls.AVATAR_URLS.get(mEmail);
            }
            return !TextUtils.isEmpty(mAvatarUrl);
        }
        return true;
    }

    public boolean isHasAvatar() {
        boolean avatarInList = AvatarSenders.EMAILS.contains(mEmail);
        return isHasAvatar(avatarInList);
    }

    /**
     * Needs a non-null name. It splits the name on runs of spaces. When the first word starts with
     * a letter, it returns the upper-cased first letters of the first two words, skipping a second
     * word that does not start with a letter: "ann lee" gives AL and "ann 2" gives A. An empty
     * name gives the first character of the email, and any other name gives an empty string.
     */
    public String getNameInitials() {
        String[] segs = mName.split(" +");
        StringBuilder result = new StringBuilder();

        if (segs.length > 0 && segs[0].length() > 0 && Character.isLetter(segs[0].charAt(0))) {
            for (int i = 0; i < 2; i++) {
                if (i < segs.length && segs[i].length() > 0 && Character.isLetter(segs[i].charAt(0))) {
                    result.append(Character.toUpperCase(segs[i].charAt(0)));
                }
            }
            return result.toString();
        } else if (TextUtils.isEmpty(mName)) {
            result.append(Character.toUpperCase(mEmail.charAt(0)));
            return result.toString();
        } else {
            return "";
        }
    }

    public boolean isInvited() {
        return mInvited;
    }

    public void setInvited(boolean invitationSent) {
        this.mInvited = invitationSent;
    }

    @Override
    public String toString() {
        return "mName: " + mName + ", mEmail: " + mEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mEmail);
        dest.writeInt(this.mDefaultBackgroundId);
        dest.writeString(this.mAvatarUrl);
        dest.writeByte((byte) (mIsContact ? 1 : 0));
        dest.writeByte((byte) (mInvited ? 1 : 0));
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public void setAvatarUrl(String avatarUrl) {
        this.mAvatarUrl = avatarUrl;
    }

    /**
     * For the current user's own address, it returns their real name when that is set. Otherwise
     * it uses the trimmed name, then the whole email when Util rejects it as an address, else the
     * part before the @.
     */
    public String getDescriptionName() {
        if (TextUtils.equals(Session.getInstance().getCurrentUser().getEmail(), mEmail)) {
            String myName = Session.getInstance().getCurrentUser().getRealName();
            if (!TextUtils.isEmpty(myName)) {
                return myName;
            }
        }
        return !(TextUtils.isEmpty(mName) || TextUtils.getTrimmedLength(mName) == 0) ? mName.trim() :
                (!Util.isValidEmailAddress(mEmail) ? mEmail :
                        mEmail.substring(0, mEmail.indexOf("@")));
    }

    /**
     * Exact, case-sensitive match against the session's current user email.
     */
    public boolean isMe() {
        return TextUtils.equals(Session.getInstance().getCurrentUser().getEmail(), mEmail);
    }

    public String getNameAndEmail(Resources rs) {
        return String.format(rs.getString(R.string.name_and_email), getDescriptionName(), getEmail());
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
