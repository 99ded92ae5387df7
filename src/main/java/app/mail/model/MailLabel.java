/*
 * Represents a mail label or folder under Gson field names, and can be built from JSON, a stored
 * database row or a Parcel. Labels are identified by id: isSameLabel compares ids. The name
 * constants are the system names that SignInCallback matches against.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.storage.model.TagDB;

public class MailLabel implements Parcelable {

  public static final String UNIT_LABEL = "label";

  public static final String UNIT_FOLDER = "folder";

  public static final String INBOX = "inbox";

  public static final String SENT = "sent";

  public static final String TRASH = "trash";

  public static final String ARCHIVE = "archive";

  public static final String DRAFT = "draft";

  public static final String IMPORTANT = "important";

  public static final String ALL = "all";

  @SerializedName("name") public final String mName;

  @SerializedName("id") public final String mId;

  @SerializedName("display_name") public final String mDisplayName;

  @SerializedName("object") public final String mObject;

  /**
   * The account id is the only mutable field, so it can be assigned after construction.
   */
  @SerializedName("account_id") public String mAccountId;

  public MailLabel(String name, String id, String displayName, String object, String accountId) {
    mName = name;
    mId = id;
    mDisplayName = displayName;
    mObject = object;
    mAccountId = accountId;
  }

  public MailLabel(TagDB dbEntry) {
    mName = dbEntry.c();
    mId = dbEntry.J();
    mDisplayName = dbEntry.v();
    mObject = dbEntry.P();
    mAccountId = dbEntry.a();
  }

  /**
   * Two labels with null ids compare as the same, since TextUtils.equals treats two nulls as
   * equal, while a null argument is never the same label.
   */
  public boolean isSameLabel(MailLabel label) {
    if (label == null) return false;

    return TextUtils.equals(label.mId, mId);
  }

  @Override public String toString() {
    // A null display name makes this throw; otherwise, for example, "Inbox" prints as "INBOX".
    return mDisplayName.toUpperCase();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The field order here must match the Parcel constructor exactly.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
    dest.writeString(mId);
    dest.writeString(mDisplayName);
    dest.writeString(mObject);
    dest.writeString(mAccountId);
  }

  public MailLabel(Parcel in) {
    mName = in.readString();
    mId = in.readString();
    mDisplayName = in.readString();
    mObject = in.readString();
    mAccountId = in.readString();
  }

  public static final Creator<MailLabel> CREATOR = new Creator<MailLabel>() {
    @Override public MailLabel createFromParcel(Parcel source) {
      return new MailLabel(source);
    }

    @Override public MailLabel[] newArray(int size) {
      return new MailLabel[size];
    }
  };
}
