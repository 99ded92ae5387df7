/*
 * Shows the currently selected people as items in a RecyclerView and links each item back to a
 * sticky-header contact list. Tapping an item asks the ContactPeopleAdapter for that person's
 * position and scrolls the contact list there. add and remove change the shared selection list and
 * refresh all items, while update refreshes only the one item found with indexOf.
 */
package com.pelmezo.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.SelectablePeople;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectedPeopleAdapter extends RecyclerView.Adapter<SelectedPeopleAdapter.SelectedPeopleViewHolder> {
    /**
     * Stored as given, so add and remove also change the caller's list.
     */
    private List<SelectablePeople> mSelectedPeopleList;
    private StickyListHeadersListView mListView;
    private ContactPeopleAdapter mAdapter;

    public SelectedPeopleAdapter(List<SelectablePeople> peopleList, StickyListHeadersListView listView, ContactPeopleAdapter adapter){
        mSelectedPeopleList = peopleList;
        mListView = listView;
        mAdapter = adapter;
    }

    @Override
    public SelectedPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup, parent, false);
        // One listener is created per holder; it reads the adapter's list view and contact adapter
        // when a tap occurs.
        SelectedPeopleViewHolder.SelectedPeopleViewHolderClicks listener = new SelectedPeopleViewHolder.SelectedPeopleViewHolderClicks(){

            @Override
            public void onPeopleClicked(View caller, SelectablePeople people) {
                    mListView.setSelection(mAdapter.getItemPosition(people));
            }
        };
        return new SelectedPeopleViewHolder(v, listener);
    }


    @Override
    public void onBindViewHolder(SelectedPeopleViewHolder holder, int position) {
        SelectablePeople people = mSelectedPeopleList.get(position);
        holder.peopleTitle.setText(people.getPeopleCardTitle());
        // The holder keeps the bound person so onClick can report who was tapped; binding a
        // recycled holder replaces it.
        holder.setPeople(people);
    }

    @Override
    public int getItemCount() {
        return mSelectedPeopleList.size();
    }

    public void add(SelectablePeople people) {
        mSelectedPeopleList.add(people);
        // notifyDataSetChanged redraws every item, not only the inserted one.
        notifyDataSetChanged();
    }

    public void remove(SelectablePeople people) {
        mSelectedPeopleList.remove(people);
        notifyDataSetChanged();
    }

    public void update(SelectablePeople people) {
        // Locates the item through the person's equals, then refreshes only that item instead of
        // the whole list.
        int position = mSelectedPeopleList.indexOf(people);
        notifyItemChanged(position);
    }


    public static final class SelectedPeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SelectablePeople people;
        TextView peopleTitle;
        ImageView peopleAvatar;
        SelectedPeopleViewHolderClicks mListener;


        public SelectedPeopleViewHolder(View v, SelectedPeopleViewHolderClicks listener) {
            super(v);

            peopleTitle = (TextView) v.findViewById(R.id.button_title);
            peopleAvatar = (ImageView) v.findViewById(R.id.button_avatar);
            this.mListener = listener;
            v.setOnClickListener(this);
        }

        public void setPeople(SelectablePeople people){
            this.people = people;
        }

        /**
         * Forwards the tap together with the person set by onBindViewHolder.
         */
        @Override public void onClick(View v) {
            mListener.onPeopleClicked(v, people);
        }

        /**
         * Callback for taps on an item, implemented in onCreateViewHolder.
         */
        public interface SelectedPeopleViewHolderClicks {
            void onPeopleClicked(View caller, SelectablePeople people);
        }

    }
}
