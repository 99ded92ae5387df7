/*
 * Keeps a flat, typed list of participants for a drawer list, built from a ContactList and
 * convertible back into one. setPeopleList flattens the from, to, cc and bcc lists into
 * DrawerPeople entries tagged 0 to 3, getView shows each entry through a ViewHolder, and
 * getContactList regroups the entries by tag. setType changes one entry's tag, drops other entries
 * equal to it, re-sorts and notifies the list view, so a ContactList read afterwards reflects the
 * change.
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
import com.pelmezo.android.datastructure.DrawerPeople;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawerPeopleAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; the same instance is cleared and refilled by setPeopleList and edited
     * in place by setType.
     */
    private final List<DrawerPeople> mDrawerPeopleList;
    private final LayoutInflater mInflater;

    public DrawerPeopleAdapter(Context context, ContactList msgList ) {
        mDrawerPeopleList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        setPeopleList(msgList);
    }

    @Override
    public int getCount() {
        return mDrawerPeopleList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries the ViewHolder made when it was first inflated, so the
        // child views are looked up only once per row.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.fragment_conversation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DrawerPeople people = mDrawerPeopleList.get(position);
        holder.setPeople(people);
        return convertView;
    }

    @Override
    public DrawerPeople getItem(int position) {
        return mDrawerPeopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Builds a fresh ContactList, keeping each group in the order its entries appear in the list.
     * An entry whose type is outside 0 to 3 matches no case and is left out.
     */
    public ContactList getContactList() {
        List<Participant> froms = new ArrayList<>();
        List<Participant> tos = new ArrayList<>();
        List<Participant> ccs = new ArrayList<>();
        List<Participant> bccs = new ArrayList<>();

        // Types: 0 = from, 1 = to, 2 = cc, 3 = bcc
        for (DrawerPeople people : mDrawerPeopleList) {
            switch (people.getType()) {
                case 0:
                    froms.add(people);
                    break;
                case 1:
                    tos.add(people);
                    break;
                case 2:
                    ccs.add(people);
                    break;
                case 3:
                    bccs.add(people);
                    break;
            }
        }

        return new ContactList(froms, tos, ccs, bccs);
    }

    /**
     * Clears the current entries first, so a second call replaces rather than appends. Entries are
     * added group by group in from, to, cc, bcc order. It does not call notifyDataSetChanged
     * itself.
     */
    public void setPeopleList(ContactList contactList) {
        mDrawerPeopleList.clear();

        for (Participant participant : contactList.getFromList()) {
            mDrawerPeopleList.add(new DrawerPeople(participant,  0));
        }

        for (Participant participant : contactList.getToList()) {
            mDrawerPeopleList.add(new DrawerPeople(participant,  1));
        }

        for (Participant participant : contactList.getCcList()) {
            mDrawerPeopleList.add(new DrawerPeople(participant,  2));
        }

        for (Participant participant : contactList.getBccList()) {
            mDrawerPeopleList.add(new DrawerPeople(participant,  3));
        }
    }

    /**
     * Sets the type of the entry at position, then removes every other entry equal to it, so one
     * copy of that person remains. Example: list [A, B, A2] with A2 equal to A and position 0: at
     * i = 2, A2 is removed and i drops to 1, so the loop ends without skipping an element. If the
     * match is at i = 0 with position 2, position drops to 1 and still points at the changed
     * entry.
     */
    public void setType(int position, int type) {
        DrawerPeople curPeople = mDrawerPeopleList.get(position);
        curPeople.setType(type);
        for (int i = 0; i < mDrawerPeopleList.size(); i++) {
            if (i != position) {
                DrawerPeople people = mDrawerPeopleList.get(i);
                // Comparison uses DrawerPeople.equals. A match at i is removed, and the indices
                // are moved back to follow the shift.
                if (people.equals(curPeople)) {
                    mDrawerPeopleList.remove(i);
                    if (i < position)
                        position--;
                    i--;
                }
            }
        }
        // Sorting uses DrawerPeople's natural order, so after this call the position argument may
        // no longer identify the changed entry.
        Collections.sort(mDrawerPeopleList);
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of one drawer row.
     */
    private static class ViewHolder {
        public ImageViewWithText avatarView;
        public TextView nameView;
        public TextView emailView;
        public TextView typeView;

        public ViewHolder(View view) {
            avatarView = (ImageViewWithText) view.findViewById(R.id.iv_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            emailView = (TextView) view.findViewById(R.id.tv_email);
            typeView = (TextView) view.findViewById(R.id.tv_switch_type);
        }

        public void setPeople(DrawerPeople people) {
            avatarView.initAvatar(people.getDescriptionName());
            nameView.setText(people.getDescriptionName());
            emailView.setText(people.getEmail());
            // getTypeResourceId is passed to setText as a string resource id.
            typeView.setText(people.getTypeResourceId());
        }
    }

}
