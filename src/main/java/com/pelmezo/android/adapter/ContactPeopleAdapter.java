/*
 * Backs a contact picker list with alphabetical sticky headers, a fast-scroll section index and a
 * text filter. The constructor wraps each participant as a SelectablePeople, sets its type from
 * the ContactList, adds already selected ones to the shared selection list, sorts everyone by name
 * ignoring case and copies them into the filtered list that all list callbacks read. Whenever the
 * filtered list changes, initSectionIndicesAndLetters rebuilds the section letters, their starting
 * positions and a letter-to-position map from the uppercase first letter of each name. Rows are
 * bound by ContactItemViewHolder, which receives the shared selection list and the listener.
 */
package com.pelmezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.SelectablePeople;
import com.pelmezo.android.viewHolder.ContactItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactPeopleAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * First letter of each section mapped to the position where it starts; the LinkedHashMap keeps
     * letters in list order.
     */
    private Map<Character, Integer> mapIndex;

    private List<Character> mSectionLetters;

    /**
     * Full sorted list; the filtered list below is what is displayed and indexed.
     */
    private final List<SelectablePeople> mPeopleList = new ArrayList<>();
    private final List<SelectablePeople> mFilteredPeopleList = new ArrayList<>();
    private List<Integer> mSectionIndices;

    private final LayoutInflater mInflater;

    /**
     * Shared with the caller and handed to each row holder, so selection changes are visible
     * outside the adapter.
     */
    private final List<SelectablePeople> mSelectedPeopleList;
    private final OnSelectedChangeListener mListener;

    public ContactPeopleAdapter(Context context, List<Participant> peopleList, final OnSelectedChangeListener listener,
                                ContactList contactList, List<SelectablePeople> selectedList) {
        mInflater = LayoutInflater.from(context);
        mSelectedPeopleList = selectedList;
        mListener = listener;
        for (Participant participant : peopleList) {
            SelectablePeople selectablePeople = new SelectablePeople(participant);
            selectablePeople.setTypeVia(contactList);
            // People already marked selected after setTypeVia join the shared list during
            // construction.
            if (selectablePeople.isSelected()) mSelectedPeopleList.add(selectablePeople);
            mPeopleList.add(selectablePeople);
        }
        // Sorting by name keeps each first letter in one contiguous run, which the section
        // building relies on.
        Collections.sort(mPeopleList, new Comparator<SelectablePeople>() {
            @Override
            public int compare(SelectablePeople lhs, SelectablePeople rhs) {
                return lhs.getDescriptionName().compareToIgnoreCase(rhs.getDescriptionName());
            }
        });
        mFilteredPeopleList.addAll(mPeopleList);
        initSectionIndicesAndLetters(mFilteredPeopleList);
    }

    public void filter(String text) {
        // Matching is a lowercase substring test on name or email, so an empty string keeps
        // everyone. The sort order of the full list carries over, and sections are rebuilt before
        // the view refreshes.
        text = text.toLowerCase();
        mFilteredPeopleList.clear();
        for (SelectablePeople selectablePeople : mPeopleList) {
            String name = selectablePeople.getDescriptionName().toLowerCase();
            String email = selectablePeople.getEmail().toLowerCase();
            if (name.contains(text) || email.contains(text)) {
                mFilteredPeopleList.add(selectablePeople);
            }
        }
        initSectionIndicesAndLetters(mFilteredPeopleList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredPeopleList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.conversation_actionview_item, null);
            viewHolder = new ContactItemViewHolder(convertView, mSelectedPeopleList, mListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactItemViewHolder) convertView.getTag();
        }
        SelectablePeople people = mFilteredPeopleList.get(position);
        viewHolder.setPeople(people);
        viewHolder.setClick(people);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mFilteredPeopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 when the person is hidden by the current filter or absent.
     */
    public int getItemPosition(SelectablePeople selectablePeople) {
        return mFilteredPeopleList.indexOf(selectablePeople);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.contact_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.contact_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as first char in name
        CharSequence headerChar = mFilteredPeopleList.get(position).getDescriptionName().substring(0, 1).toUpperCase();
        // Keeps just the first char, because uppercasing one letter can yield more than one char.
        headerChar = "" + headerChar.charAt(0);
        holder.text.setText(headerChar);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The uppercase first char of each name is returned as its header id, so consecutive rows
        // with the same letter share one sticky header. Names must be non-empty for substring(0,
        // 1).
        CharSequence headerChar = mFilteredPeopleList.get(position).getDescriptionName().substring(0, 1).toUpperCase();
        return headerChar.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, as after a filter that matches nobody, every section maps to position
        // 0; otherwise the index is clamped into range.
        if (mSectionIndices.size() == 0) {
            return 0;
        }
        if (section >= mSectionIndices.size()) {
            section = mSectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section starting after the position and returns the one before it. With
        // sections starting at 0 and 2, position 1 stops at i = 1 and gives section 0, while
        // position 2 never stops and gets the last section, 1.
        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i-1;
            }
        }
        return mSectionIndices.size() - 1;
    }

    public List<Character> getSectionLetters() {
        return mSectionLetters;
    }

    public Map<Character, Integer> getMapIndex() {
        return mapIndex;
    }

    /**
     * Adds to the full list only and re-sorts it; the displayed list and sections pick the person
     * up on the next filter call.
     */
    public void addContact(SelectablePeople people) {
        mPeopleList.add(people);
        Collections.sort(mPeopleList, new Comparator<SelectablePeople>() {
            @Override
            public int compare(SelectablePeople lhs, SelectablePeople rhs) {
                return lhs.getDescriptionName().compareToIgnoreCase(rhs.getDescriptionName());
            }
        });
    }

    /**
     * Like addContact, changes only the full list until filter runs again.
     */
    public void removeContact(SelectablePeople people) {
        mPeopleList.remove(people);
    }

    private static class HeaderViewHolder {
        TextView text;
    }

    /**
     * Passed to each row holder; the adapter itself never calls these methods.
     */
    public interface OnSelectedChangeListener {
        void onSelectedChange(SelectablePeople people);

        void onSelectedAdd(SelectablePeople people);

        void onSelectedRemove(SelectablePeople people);
    }

    private void initSectionIndicesAndLetters(List<SelectablePeople> peoples) {
        // The lists are created on the first call, from the constructor, and cleared afterwards,
        // so references handed out by getSectionLetters and getMapIndex stay current.
        if (mSectionLetters == null) {
            mSectionLetters = new ArrayList<>();
            mSectionIndices = new ArrayList<>();
            mapIndex = new LinkedHashMap<>();
        } else {
            mSectionLetters.clear();
            mSectionIndices.clear();
            mapIndex.clear();
        }
        // An empty list leaves all three structures empty, which getPositionForSection handles by
        // returning 0.
        if (peoples.isEmpty()) return;

        char lastFirstChar = peoples.get(0).getDescriptionName().substring(0, 1).toUpperCase().charAt(0);
        mSectionLetters.add(lastFirstChar);
        mSectionIndices.add(0);
        mapIndex.put(lastFirstChar, 0);
        // Starts at 0, but position 0 always matches lastFirstChar, so it is not added twice.
        // Example: amy, Ann, Bob give letters A and B starting at 0 and 2.
        for (int i = 0; i < peoples.size(); i++) {
            CharSequence headerChar = peoples.get(i).getDescriptionName().substring(0, 1).toUpperCase();


            if (headerChar.charAt(0) != lastFirstChar) {
                lastFirstChar = headerChar.charAt(0);
                mSectionLetters.add(lastFirstChar);
                mSectionIndices.add(i);
                mapIndex.put(lastFirstChar, i);
            }
        }
    }
}
