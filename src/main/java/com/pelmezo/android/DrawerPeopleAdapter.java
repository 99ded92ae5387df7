/*
 * Shows the participants of a ContactList as one flat list for a ListView, each wrapped in a
 * DrawerPeople that carries its role number. setPeopleList fills the list, setType changes one
 * person's role, drops other entries equal to it and re-sorts, and getContactList groups the
 * entries back by role into a new ContactList. getView binds each row through a ViewHolder cached
 * in the row's tag.
 */
package com.pelmezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.DrawerPeople;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawerPeopleAdapter extends BaseAdapter {
    /**
     * Flat list whose entries each carry a type naming the ContactList list they belong to;
     * getCount, getItem, getView and getContactList all read it.
     */
    private final List<DrawerPeople> mDrawerPeopleList;
    private final LayoutInflater mInflater;

    public DrawerPeopleAdapter(Context c, ContactList peopleList) {
        mDrawerPeopleList = new ArrayList<>();
        mInflater = LayoutInflater.from(c);
        // Fills the list before any row is requested, so getCount is already correct when the
        // adapter is attached.
        setPeopleList(peopleList);
    }

    @Override
    public int getCount() {
        return mDrawerPeopleList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the layout's root layout attributes are not turned
            // into layout params; the holder is made once per new row and kept in its tag, so
            // recycled rows skip the lookups.
            convertView = mInflater.inflate(R.layout.drawer_people_item_layout, null);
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
        // The row position doubles as the id, so ids shift when setType removes or re-sorts
        // entries.
        return position;
    }

    public ContactList getContactList() {
        List<Participant> fromList = new ArrayList<>();
        List<Participant> toList = new ArrayList<>();
        List<Participant> ccList = new ArrayList<>();
        List<Participant> bccList = new ArrayList<>();

        // Types: 0 = from, 1 = to, 2 = cc, 3 = bcc
        for (DrawerPeople dp: mDrawerPeopleList) {
            // A type outside 0 to 3 matches no case, and that entry is left out of the returned
            // ContactList.
            switch (dp.getType()) {
                case 0:
                    fromList.add(dp);
                    break;
                case 1:
                    toList.add(dp);
                    break;
                case 2:
                    ccList.add(dp);
                    break;
                case 3:
                    bccList.add(dp);
                    break;
            }
        }

        return new ContactList(fromList, toList, ccList, bccList);
    }

    public void setPeopleList(ContactList peopleList) {
        // Clearing first makes a second call replace the entries rather than append; they are
        // added in the order from, to, cc, bcc, and unlike setType this method does not notify
        // observers.
        mDrawerPeopleList.clear();

        for (Participant p: peopleList.getFromList())
            mDrawerPeopleList.add(new DrawerPeople(p, 0));
        for (Participant p: peopleList.getToList())
            mDrawerPeopleList.add(new DrawerPeople(p, 1));
        for (Participant p: peopleList.getCcList())
            mDrawerPeopleList.add(new DrawerPeople(p, 2));
        for (Participant p: peopleList.getBccList())
            mDrawerPeopleList.add(new DrawerPeople(p, 3));
    }

    public void setType(int position, int type) {
        DrawerPeople dp = mDrawerPeopleList.get(position);
        // The type is changed on the stored DrawerPeople object in place, before other entries are
        // compared with it.
        dp.setType(type);

        for (int i=0; i<mDrawerPeopleList.size(); i++) {
            if (i != position) {
                DrawerPeople aux = mDrawerPeopleList.get(i);
                // Entries count as duplicates by DrawerPeople's equals, so any other entry equal
                // to dp is dropped whatever its type.
                if (aux.equals(dp)) {
                    mDrawerPeopleList.remove(i);
                    // Removing an earlier entry shifts dp one slot left, so position is lowered to
                    // keep skipping dp itself, and i is lowered so the entry that slid into slot i
                    // is checked too. Example: with dp at 2 and an equal entry at 0, the removal
                    // makes position 1 and the loop rechecks index 0.
                    if (i < position)
                        position--;
                    i--;
                }
            }
        }

        // Sorting uses DrawerPeople's natural order, so dp may land at a new index;
        // notifyDataSetChanged then makes the list redraw.
        Collections.sort(mDrawerPeopleList);
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views of one row so a recycled row is rebound without new lookups.
     */
    private static class ViewHolder {
        public ImageViewWithText avatarView;
        public TextView nameView;
        public TextView emailView;
        public TextView typeView;

        public ViewHolder(View view) {
            avatarView = (ImageViewWithText) view.findViewById(R.id.people_avatar);
            nameView = (TextView) view.findViewById(R.id.people_name);
            emailView = (TextView) view.findViewById(R.id.people_email);
            typeView = (TextView) view.findViewById(R.id.people_type);
        }

        public void setPeople(DrawerPeople people) {
            // The avatar is built from the same description name used as the row's title; typeView
            // is set from a string resource id taken from the entry.
            avatarView.initAvatar(people.getDescriptionName());
            nameView.setText(people.getDescriptionName());
            emailView.setText(people.getEmail());
            typeView.setText(people.getTypeResourceId());
        }
    }
}
