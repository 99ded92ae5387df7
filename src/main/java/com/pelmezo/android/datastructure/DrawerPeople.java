/*
 * Tags a participant with the header it belongs to (from, to, cc or bcc) and maps that tag to a
 * display string resource. It also orders people by tag, so senders sort before to, cc and bcc.
 */
package com.pelmezo.android.datastructure;

import com.pelmezo.android.R;

public class DrawerPeople extends Participant implements Comparable {

    public static final int TYPE_FROM = 0;
    public static final int TYPE_TO = 1;
    public static final int TYPE_CC = 2;
    public static final int TYPE_BCC = 3;

    private int mType;

    public DrawerPeople(String name, String email, int type) {
        this(new Participant(name, email), type);
    }

    public DrawerPeople(Participant participant, int type) {
        super(participant.getName(), participant.getEmail());
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getTypeResourceId() {
        switch (mType) {
            case TYPE_TO:
                return R.string.to;
            case TYPE_CC:
                return R.string.cc;
            case TYPE_BCC:
                return R.string.bcc;
            case TYPE_FROM:
                return R.string.from;
            default:
                // Any other type value, for example one passed through setType, fails here.
                throw new IllegalArgumentException("Unknown type");
        }
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public boolean equals(Object object) {
        // Two entries with the same participant data but different types are not equal.
        return super.equals(object) &&
                object instanceof DrawerPeople &&
                ((DrawerPeople)object).getType() == mType;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything but DrawerPeople. For example, CC (2) against TO
        // (1) returns 1, so CC sorts after TO.
        DrawerPeople drawerPeople = (DrawerPeople) another;
        return this.mType - drawerPeople.getType();
    }
}
