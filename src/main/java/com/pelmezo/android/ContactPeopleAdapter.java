/*
 * Wraps each contact in a SelectablePeople, sorts them by display name with a rule-based collator,
 * and serves a filtered view of them to a sticky-header list with fast-scroll sections.
 * mPeopleList is the full source that filter() copies matching people from into
 * mFilteredPeopleList, which every position-based method indexes. The constructor and each filter
 * call rebuild the section letters, start positions and letter map from the filtered list. Row
 * holders receive the caller's selected list and listener, and report selection changes through
 * OnSelectedChangeListener.
 */
package com.pelmezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.SelectablePeople;
import com.pelmezo.android.viewHolders.ContactItemViewHolder;

import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactPeopleAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	
	/**
	 * Callback the row holders use to report that a person was selected or deselected.
	 */
	public interface OnSelectedChangeListener {

		public void onSelectedAdd(SelectablePeople people);

		public void onSelectedRemove(SelectablePeople people);
	}

	private static class HeaderViewHolder {
		TextView text;
	}

	
	/**
	 * Caller's list, shared with every row holder; the constructor appends already-selected people
	 * to it rather than copying it.
	 */
	private final List<SelectablePeople> mSelectedPeopleList;
	private final List<SelectablePeople> mPeopleList;
	private final List<SelectablePeople> mFilteredPeopleList;

	
	private final LayoutInflater mInflater;
	private final OnSelectedChangeListener mListener;

	/**
	 * mSectionIndices.get(i) is the first filtered position of section i, and
	 * mSectionLetters.get(i) is that section's uppercase first letter.
	 */
	private List<Integer> mSectionIndices;
	private List<Character> mSectionLetters;

	private Map<Character, Integer> mapIndex;

	

	public ContactPeopleAdapter(Context context, List<Participant> contacts,
			OnSelectedChangeListener listener, ContactList originalContactList,
			List<SelectablePeople> selectedPeopleList) {

		
		mPeopleList = new ArrayList<SelectablePeople>();
		mFilteredPeopleList = new ArrayList<SelectablePeople>();
		mInflater = LayoutInflater.from(context);
		mSelectedPeopleList = selectedPeopleList;
		mListener = listener;

		for (Participant contact : contacts) {
			

			SelectablePeople people = new SelectablePeople(contact);
			people.setTypeVia(originalContactList);
			// Preselected people enter the shared selected list here, before any row view exists.
			if (people.isSelected()) {
				mSelectedPeopleList.add(people);
			}
			mPeopleList.add(people);
		}

		try {
			// The rules put Greek, Latin and Han text before spaces, punctuation, symbols,
			// currency and digits, with lowercase before uppercase; if the rule string fails to
			// parse, the list keeps its input order.
			RuleBasedCollator collator = new RuleBasedCollator(
					"[reorder Grek Latn Hani space punct symbol currency digit] [caseFirst lower]");
			Collections.sort(mPeopleList, new Comparator<SelectablePeople>() {

				@Override
				public int compare(SelectablePeople lhs, SelectablePeople rhs) {
					String lcs = lhs.getDescriptionName();
					String rcs = rhs.getDescriptionName();
					return collator.compare(lcs, rcs);
				}

			});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The filtered list starts as the whole sorted list, so every contact shows until the
		// first query.
		mFilteredPeopleList.addAll(mPeopleList);
		initSectionIndicesAndLetters(mFilteredPeopleList);
	}

	

	/**
	 * Case-insensitive substring match on display name or email; an empty query matches everyone,
	 * and "an" matches both "Diana" and "Anton".
	 */
	public void filter(String query) {
		query = query.toLowerCase();
		mFilteredPeopleList.clear();

		for (SelectablePeople people : mPeopleList) {
			final String descriptionName = people.getDescriptionName()
					.toLowerCase();
			final String email = people.getEmail().toLowerCase();

			if (descriptionName.contains(query) || email.contains(query)) {
				mFilteredPeopleList.add(people);
			}
		}
		// Sections are rebuilt before notifyDataSetChanged so the view reads tables that match the
		// new list.
		initSectionIndicesAndLetters(mFilteredPeopleList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFilteredPeopleList.size();
	}

	@Override
	public Object getItem(int i) {
		return mFilteredPeopleList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so a person's id changes whenever the filter changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactItemViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.contact_people_item_layout, null);
			// The shared selected list and listener are handed over once, when the row view is
			// created; recycled views reuse that holder.
			holder = new ContactItemViewHolder(convertView, mSelectedPeopleList,
					mListener);
			convertView.setTag(holder);
		} else
			holder = (ContactItemViewHolder) convertView.getTag();

		SelectablePeople people = mFilteredPeopleList.get(position);

		// Binding and click wiring are redone for every position because a recycled view may have
		// shown another person.
		holder.setPeople(people);

		holder.setClick(people);

		return convertView;
	}

	

	
	public int getItemPosition(SelectablePeople people) {
		// Returns -1 when the person is not in the current filtered list, for example after being
		// filtered out.
		return mFilteredPeopleList.indexOf(people);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.contact_header, parent,
					false);
			holder.text = (TextView) convertView
					.findViewById(R.id.contact_header);
			convertView.setTag(holder);
		} else
			holder = (HeaderViewHolder) convertView.getTag();


		// Requires a non-empty display name; the header shows its uppercased first character.
		String headerText = ""
				+ mFilteredPeopleList.get(position).getDescriptionName()
						.substring(0, 1).toUpperCase().charAt(0);


		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// The id is the character code of the uppercased first letter, so "alex" and "Anna" both
		// get 65 and share one sticky header.
		return mFilteredPeopleList.get(position).getDescriptionName()
				.substring(0, 1).toUpperCase().charAt(0);
	}

	

	

	@Override
	public Object[] getSections() {
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// With no sections (nothing built yet), every section maps to position 0.
		if (mSectionIndices.size() == 0)
			return 0;

		// Out-of-range section indexes are clamped to the last or first section.
		if (sectionIndex >= mSectionIndices.size()) {
			sectionIndex = mSectionIndices.size() - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return mSectionIndices.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section starting after position and returns the one before it; with
		// starts [0, 2, 5] and position 3, i=2 hits 5 and 1 is returned.
		for (int i = 0; i < mSectionIndices.size(); i++) {
			if (position < mSectionIndices.get(i)) {
				return i - 1;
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

	public void addContact(SelectablePeople people) {
		mPeopleList.add(people);
		// Sorts with compareToIgnoreCase instead of the collator; the newcomer reaches the view
		// only at the next filter call, which copies from mPeopleList.
		Collections.sort(mPeopleList, new Comparator<SelectablePeople>() {

			@Override
			public int compare(SelectablePeople lhs, SelectablePeople rhs) {
				return lhs.getDescriptionName().compareToIgnoreCase(
						rhs.getDescriptionName());
			}
		});
	}

	public void removeContact(SelectablePeople people) {
		// As with addContact, the filtered list and sections change only at the next filter call.
		mPeopleList.remove(people);

	}

	/**
	 * A section starts at each index where the first letter differs from the one before. Names
	 * ordered "Al, Amy, Bo" give letters [A, B] and indices [0, 2]. On empty input, the old values
	 * are kept, or the collections stay empty on the first call.
	 */
	private void initSectionIndicesAndLetters(List<SelectablePeople> items) {
		if (mSectionLetters == null) {
			mSectionIndices = new ArrayList<Integer>();
			mSectionLetters = new ArrayList<Character>();
			mapIndex = new LinkedHashMap<Character, Integer>();
		} else if (!items.isEmpty()) {
			mSectionLetters.clear();
			mSectionIndices.clear();
			mapIndex.clear();
		}
		if (items.isEmpty())
			return;

		char lastFirstChar = items.get(0).getDescriptionName().substring(0, 1)
				.toUpperCase().charAt(0);
		mSectionLetters.add(lastFirstChar);
		mSectionIndices.add(0);
		mapIndex.put(lastFirstChar, 0);

		// Starting at 0 is harmless because the first item matches lastFirstChar; a letter that
		// recurs after another letter is added twice to mSectionLetters, and mapIndex keeps only
		// its later start.
		for (int i = 0; i < items.size(); i++) {
			char tempChar = items.get(i).getDescriptionName().substring(0, 1)
					.toUpperCase().charAt(0);

			if (tempChar != lastFirstChar) {
				lastFirstChar = tempChar;
				mSectionLetters.add(tempChar);
				mSectionIndices.add(i);
				mapIndex.put(tempChar, i);
			}
		}
	}

}
