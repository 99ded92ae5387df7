/*
 * A contact copy tagged with its role in a message, from sender through blind copy, and ordered by
 * that role.
 */
package app.mail.model;

public class TypedRecipient extends Contact implements Comparable {
    public static final int TYPE_FROM = 0;
    public static final int TYPE_TO = 1;
    public static final int TYPE_CC = 2;
    public static final int TYPE_BCC = 3;

    public int mType;

    public TypedRecipient(Contact contact, int type) {
        super(contact.mName, contact.mEmail, contact.mDefaultBackgroundId);
        mType = type;
    }

    @Override
    public int compareTo(Object o) {
        TypedRecipient other = (TypedRecipient) o;
        return mType - other.mType;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when the parent's equality holds and both have the same type, so one address
        // as To and as Cc compares unequal.
        return super.equals(other) && other instanceof TypedRecipient
                && ((TypedRecipient) other).mType == mType;
    }
}
