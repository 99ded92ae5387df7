/*
 * Flattens a ContactList's from, to, cc and bcc participants into one list for display,
 * remembering where each group ends so a position can be mapped back to its group. Each row shows
 * the participant's name, an avatar built from that name, and exactly one of four role labels. The
 * group boundaries are fixed in the constructor, so later changes to the ContactList's lists do
 * not move them.
 */
package com.pelmezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.ArrayList;
import java.util.List;

class AtContactsAdapter extends BaseAdapter {
    
    /**
     * Holds the row's subviews. getView stores it as the row view's tag so a recycled row skips
     * the findViewById calls.
     */
    private static class ViewHolder{
        private ImageViewWithText mImageViewWithText;
        private TextView mNameView, mFromView, mToView, mCcView, mBccView;
        /**
         * Role codes returned by getParticipantType and switched on in init.
         */
        public static final int FROM = 0;
        public static final int TO = 1;
        public static final int CC = 2;
        public static final int BCC = 3;
        
        public ViewHolder(View view) {
            mImageViewWithText = (ImageViewWithText)view.findViewById(R.id.people_avatar);
            mNameView = (TextView)view.findViewById(R.id.people_name);
            mFromView = (TextView)view.findViewById(R.id.people_from);
            mToView = (TextView)view.findViewById(R.id.people_to);
            mCcView = (TextView)view.findViewById(R.id.people_cc);
            mBccView = (TextView)view.findViewById(R.id.people_bcc);
        }
        
        /**
         * Every branch sets all four labels, because a recycled row may still show the label of
         * the participant it held before. Any type outside 0 to 3 throws.
         */
        public void init(Participant participant, int type){
            String name = participant.getDescriptionName();
            mImageViewWithText.initAvatar(name);
            mNameView.setText(name);
            switch(type){
                case FROM:{
                    mFromView.setVisibility(View.VISIBLE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.GONE);
                    break;
                }
                case TO:{
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.VISIBLE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.GONE);
                    break;
                }
                case CC:{
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.VISIBLE);
                    mBccView.setVisibility(View.GONE);
                    break;
                }
                case BCC:{
                    mFromView.setVisibility(View.GONE);
                    mToView.setVisibility(View.GONE);
                    mCcView.setVisibility(View.GONE);
                    mBccView.setVisibility(View.VISIBLE);
                    break;
                }
                default:{
                    throw new IllegalArgumentException("Unsupported type");
                }
            }
        }
        
    }
    
    private ContactList mContactList;
    private List<Participant> mParticipants;
    /**
     * Exclusive end offsets of each group within mParticipants. For example, 1 from, 2 to, 0 cc
     * and 3 bcc entries give 1, 3, 3 and 6.
     */
    private final int mFromEnd, mToEnd, mCcEnd, mBccEnd;
    private final LayoutInflater mInflater;
    
    public AtContactsAdapter(Context context, ContactList contactList){
        mParticipants = new ArrayList<Participant>();
        mInflater = LayoutInflater.from(context);
        mContactList = contactList;
        // The groups must be appended in the order from, to, cc, bcc, because each end offset is
        // read right after its group is added.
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

    @Override
    public Participant getItem(int position) {
        Participant item;
        if(position < mFromEnd){
            item = mContactList.getFromList().get(position);
        }else if(position < mToEnd){
            item = mContactList.getToList().get(position - mFromEnd);
        }else if(position < mCcEnd){
            item = mContactList.getCcList().get(position - mToEnd);
        }else if(position < mBccEnd){
            item = mContactList.getBccList().get(position - mCcEnd);
        }else{
            throw new IllegalArgumentException("Wrong position");
        }
        return item;
    }
    
    /**
     * Uses the same boundary checks as getItem, so both return the same group for a given
     * position.
     */
    public int getParticipantType(int position) {
        int type;
        if(position < mFromEnd){
            type = ViewHolder.FROM;
        }else if(position < mToEnd){
            type = ViewHolder.TO;
        }else if(position < mCcEnd){
            type = ViewHolder.CC;
        }else if(position < mBccEnd){
            type = ViewHolder.BCC;
        }else{
            throw new IllegalArgumentException("Wrong position");
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // The row is inflated without a parent, so layout params from the item layout's root
            // are not applied.
            convertView = mInflater.inflate(R.layout.at_contact_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Participant item = getItem(position);
        int type = getParticipantType(position);
        viewHolder.init(item, type);
        return convertView;
    }
}
