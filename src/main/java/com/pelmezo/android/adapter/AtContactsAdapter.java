/*
 * Presents one list of a message's participants grouped as sender, To, Cc and Bcc, each row
 * showing an avatar, the name and a label for its role. The constructor concatenates the four
 * lists from a ContactList in that order and records the cumulative end offset of each group.
 * getItem and getParticipantType then map a flat position back to its group by comparing against
 * those offsets. getView recycles row views through a ViewHolder that binds the participant and
 * shows only the label matching its group.
 */
package com.pelmezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.ArrayList;
import java.util.List;

public class AtContactsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Concatenation of all four groups, used only for the count; items are read back from the
     * ContactList itself.
     */
    private List<Participant> mParticipants = new ArrayList<Participant>();
    private ContactList mContactList;

    /**
     * Exclusive end positions of each group in the flat list. For 1 sender, 2 To, 0 Cc and 1 Bcc
     * they are 1, 3, 3 and 4, so an empty group has equal start and end and is never matched.
     */
    private final int mFromEnd;
    private final int mToEnd;
    private final int mCcEnd;
    private final int mBccEnd;

    public AtContactsAdapter(Context context, ContactList contactList) {
        mInflater = LayoutInflater.from(context);
        mContactList = contactList;
        mParticipants.addAll(mContactList.getFromList());
        mFromEnd = mParticipants.size();

        mParticipants.addAll(mContactList.getToList());
        mToEnd = mParticipants.size();

        mParticipants.addAll(mContactList.getCcList());
        mCcEnd = mParticipants.size();

        mParticipants.addAll(mContactList.getBccList());
        mBccEnd = mParticipants.size();
    }

    @Override
    public int getCount() {
        return mParticipants.size();
    }

    /**
     * Because items are fetched from the ContactList lists, those lists must keep the sizes they
     * had at construction, or the stored offsets point at the wrong entries.
     */
    @Override
    public Participant getItem(int position) {
        // Checks the groups in order, subtracting the previous group's end to get the index inside
        // the group. With the offsets 1, 3, 3, 4, position 3 fails the Cc test (3 < 3) and
        // resolves to Bcc index 0.
        if (position < mFromEnd) {
            return mContactList.getFromList().get(position);
        }
        if (position < mToEnd) {
            return mContactList.getToList().get(position - mFromEnd);
        }
        if (position < mCcEnd) {
            return mContactList.getCcList().get(position - mToEnd);
        }
        if (position < mBccEnd) {
            return mContactList.getBccList().get(position - mCcEnd);
        }
        // Positions at or beyond the Bcc end, which equals the total count, are rejected.
        throw new IllegalArgumentException("Wrong position");
    }

    /**
     * Uses the same offsets as getItem, returning the ViewHolder type constant that picks the
     * visible label.
     */
    public int getParticipantType(int position) {
        if (position < mFromEnd) return ViewHolder.FROM;
        if (position < mToEnd) return ViewHolder.TO;
        if (position < mCcEnd) return ViewHolder.CC;
        if (position < mBccEnd) return ViewHolder.BCC;
        throw new IllegalArgumentException("Wrong position");

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder stored as the tag only when no recycled view is
        // offered; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.at_contact_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Participant participant = getItem(position);
        int type = getParticipantType(position);
        viewHolder.init(participant, type);
        return convertView;
    }

    private static class ViewHolder {

        private ImageViewWithText mImageViewWithText;
        private TextView mNameView;

        private TextView mFromView;
        private TextView mToView;
        private TextView mCcView;
        private TextView mBccView;


        /**
         * Group codes returned by getParticipantType and switched on in init.
         */
        public static final int FROM = 0;
        public static final int TO = 1;
        public static final int CC = 2;
        public static final int BCC = 3;

        public ViewHolder(View view) {

            mImageViewWithText = (ImageViewWithText)
                    view.findViewById(R.id.people_avatar);
            mNameView = (TextView)
                    view.findViewById(R.id.people_name);
            mFromView = (TextView)
                    view.findViewById(R.id.people_from);
            mToView = (TextView)
                    view.findViewById(R.id.people_to);
            mCcView = (TextView)
                    view.findViewById(R.id.people_cc);
            mBccView = (TextView)
                    view.findViewById(R.id.people_bcc);
        }

        public void init(Participant participant, int type) {
            String name = participant.getDescriptionName();
            mImageViewWithText.initAvatar(name);
            mNameView.setText(name);
            // Every branch sets all four labels, since a recycled row may still show the label of
            // its previous group.
            switch (type) {
                case FROM:
                    mFromView.setVisibility(View.VISIBLE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.GONE);
                    break;
                case TO:
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.VISIBLE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.GONE);
                    break;
                case CC:
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.VISIBLE);
                    mBccView.setVisibility(View.GONE);
                    break;
                case BCC:
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.VISIBLE);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type");
            }
        }

    }

}
