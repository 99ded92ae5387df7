package com.pelmezo.android.fullcloud.datastructure;

import com.pelmezo.android.fullcloud.R;

/**
 * A participant tagged with its header role; sorting orders entries by role, from through bcc.
 */
public class DrawerPeople extends Participant implements Comparable{

    private int mType;

    //Constants corresponding to which types of person
    public static final int TYPE_FROM = 0;
    public static final int TYPE_REPLY_TO = 1;
    public static final int TYPE_TO = 2;
    public static final int TYPE_CC = 3;
    public static final int TYPE_BCC = 4;

    public DrawerPeople(String name, String email, int type){
        // Note the order: this constructor takes name then email, while newInstance takes email
        // then name.
        this(Participant.newInstance(email, name), type);
    }

    public DrawerPeople(Participant participant, int type) {
        super(participant.getName(), participant.getEmail(), participant.getmDefaultBackgroundId());
        this.mType = type;
    }

    public int getType(){
        return this.mType;
    }

    public void setType(int i){
        this.mType = i;
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(Object another) {
        DrawerPeople p = (DrawerPeople)another;
        // Plain subtraction is fine because types range over 0 to 4; for example TO minus CC gives
        // -1, so TO sorts first.
        return mType - p.getType();

    }

    public int getTypeResourceId() {
        switch (mType) {
            case DrawerPeople.TYPE_FROM:
                return R.string.from_colon;
            case DrawerPeople.TYPE_REPLY_TO:
                return R.string.reply_to;
            case DrawerPeople.TYPE_TO:
                return R.string.to;
            case DrawerPeople.TYPE_CC:
                return R.string.cc_colon;
            case DrawerPeople.TYPE_BCC:
                return R.string.bcc_colon;
            default:
                // Any type outside 0 to 4 throws, so setType must only receive the TYPE_
                // constants.
                throw new IllegalArgumentException("Unknown type");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal entries must also share a type, so the same person as "to" and as "cc" are not
        // equal.
        return super.equals(o)
                && o instanceof DrawerPeople
                && ((DrawerPeople)o).getType() == mType;
    }
}
