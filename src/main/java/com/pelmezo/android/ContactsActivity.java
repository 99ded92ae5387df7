/*
 * Contact picker screen: shows the session's contacts in a searchable sticky-header list, keeps a
 * list of selected people, and returns the chosen recipients and an editable subject to the
 * caller. Callers start it with createIntent, passing a ContactList that the adapter applies to
 * each contact it wraps. Row holders report selection changes through onSelectedAdd and
 * onSelectedRemove, which update mSelectedPeople and redraw the chip area above the list. When a
 * search matches nothing, a card for a new contact built from the query appears, and adding it
 * also stores it in the session's contacts. The done action splits the selection into To, Cc and
 * Bcc lists and returns them with the subject.
 */
package com.pelmezo.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelmezo.android.datastructure.ContactList;
import com.pelmezo.android.datastructure.Namespace;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.datastructure.SelectablePeople;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.SimpleDialogFragment;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.ui.FlowLayout;
import com.pelmezo.android.ui.ImageViewWithText;
import com.pelmezo.android.ui.MaxHeightScrollView;
import com.pelmezo.android.viewHolders.ContactItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsActivity extends ActionBarActivity implements
		SearchView.OnQueryTextListener, SimpleDialogFragment.OnDialogDoneListener,
		ContactPeopleAdapter.OnSelectedChangeListener {

	

	public static final String EXTRA_SELECTED_CONTACT_LIST = "selected_contact_list";
	public static final String EXTRA_SUBJECT = "subject";
	private static final String EXTRA_ORIGINAL_CONTACT_LIST = "original_contact_list";

	

	private String mSubject;
	private String mName;
	private String mEmail;

	/**
	 * Read from the session when the activity object is constructed, before onCreate runs.
	 */
	private final List<Participant> mContacts = Session.getInstance()
			.getContacts();


	/**
	 * Shared with the adapter and every row holder, which add and remove entries in it; it feeds
	 * both the chip area and the result lists.
	 */
	private final List<SelectablePeople> mSelectedPeople = new ArrayList<SelectablePeople>();

	

	private TextView subjectView;
	private SearchView mSearchView;
	private StickyListHeadersListView mListView;
	private FlowLayout mSelectedPeopleView;
	private ContactPeopleAdapter mAdapter;
	private MaxHeightScrollView mScrollView;
	private RelativeLayout mNewPeoplePanel;
	private LinearLayout mNewPeopleCard;

	

	/**
	 * The only extra set is the original list, read back in onCreate and handed to the adapter.
	 */
	public static Intent createIntent(Context context, ContactList newOriginalList)  {
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra(EXTRA_ORIGINAL_CONTACT_LIST, newOriginalList);
		return intent;
	}

	

	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		// Null when the activity was started without the extra that createIntent puts in.
		final ContactList originalContactList = (ContactList) getIntent()
				.getParcelableExtra(EXTRA_ORIGINAL_CONTACT_LIST);

		/* AppCompat Toolbar */
		final Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.contact_toolbar);
		setSupportActionBar(actionBarToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);


		getSupportActionBar().setDisplayShowTitleEnabled(false);
		actionBarToolbar.setNavigationIcon(R.drawable.back);

		subjectView = (TextView) findViewById(R.id.emailTitle);

		final Namespace namespace = Session.getInstance().getNamespace();
		mName = namespace.getName();
		mEmail = namespace.getEmailAddress();
		// The default subject is a string resource formatted with the user's name.
		mSubject = getString(R.string.default_mail_from, mName);
		subjectView.setText(mSubject);

		/* Make whole top bar clickable for editing subject */
		final RelativeLayout emailSubject = (RelativeLayout) findViewById(R.id.email_subject_toolbar);
		emailSubject.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				// Dialog id 1 is the one onDialogDone checks; the current subject is shown as the
				// hint, and the result comes back to this activity.
				final SimpleDialogFragment dialogFragment = SimpleDialogFragment
						.newInstance(1, true);
				dialogFragment.setTitle(R.string.edit_title)
						.setMessage(R.string.edit_title_message)
						.setEditTextHint(mSubject).setPositiveButton(R.string.yes)
						.setNegativeButton(R.string.no)
						.setParentActivityAsOnDialogDoneListener()
						.show(getSupportFragmentManager());

			}
		});

		mSearchView = (SearchView) findViewById(R.id.search_view);
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);

		mListView = (StickyListHeadersListView) findViewById(R.id.contact_list);
		mListView.setDrawingListUnderStickyHeader(false);
		mListView.setFastScrollAlwaysVisible(true);
		mListView.setDivider(null);

		// The adapter constructor appends preselected people to mSelectedPeople, so
		// initSelectedPeople must run after it to draw them as chips.
		mAdapter = new ContactPeopleAdapter(this, mContacts, this,
				originalContactList, mSelectedPeople);
		mListView.setAdapter(mAdapter);



		mSelectedPeopleView = (FlowLayout) findViewById(R.id.selected_people);
		mScrollView = (MaxHeightScrollView) findViewById(R.id.selected_people_scroll);
		initSelectedPeople();

		// Used only by onQueryTextChange to show or hide the new-contact card.
		mNewPeoplePanel = (RelativeLayout) findViewById(R.id.new_contact_section);
	}

	

	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		return true;
	}

	

	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_done) {

			List<Participant> fromList = new ArrayList<Participant>();
			// The sender list holds just the session user.
			fromList.add(new Participant(mName, mEmail));

			final List<Participant> toList = getToList();
			final List<Participant> ccList = getCcList();
			final List<Participant> bccList = getBccList();
			// Each list is filtered separately from the same selection, so a person whose flags
			// mark more than one of To, Cc and Bcc appears in each matching list.
			final ContactList contactList = new ContactList(fromList, toList, ccList,
					bccList);

			final Intent intent = new Intent();
			intent.putExtra(EXTRA_SELECTED_CONTACT_LIST, contactList);
			intent.putExtra(EXTRA_SUBJECT, mSubject);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	

	@Override
	public boolean onQueryTextChange(String query) {
		// Filtering first means getCount reflects the new query when choosing whether to show the
		// new-contact card.
		mAdapter.filter(query);
		if (mAdapter.getCount() == 0) {
			mNewPeoplePanel.setVisibility(View.VISIBLE);
			NewContactViewHolder holder;
			// The card's holder is created on the first query with no match, stored as the card's
			// tag, and reused afterwards.
			if (mNewPeopleCard == null) {
				mNewPeopleCard = (LinearLayout) findViewById(R.id.new_people_card);
				holder = new NewContactViewHolder(mNewPeopleCard, mSelectedPeople,
						this, mAdapter);
				mNewPeopleCard.setTag(holder);
			} else {
				holder = (NewContactViewHolder) mNewPeopleCard.getTag();
			}
			
			// The raw query serves as both name and email of the candidate contact.
			Participant participant = new Participant(query , query);
			final SelectablePeople people = new SelectablePeople(participant);
			
			holder.setPeople(people);

			// Click wiring is only set up when the query is a valid email address.
			if (Util.isValidEmailAddress(query)) {
				holder.setClick(people);
			}
		} else {
			mNewPeoplePanel.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView's default handling; the submit
		// button itself is disabled.
		return false;
	}

	@Override
	public void onDialogDone(DialogInterface dialog, int id, int button,
			String pickedContent) {

		// Only dialog id 1 is handled; any button except the positive one leaves the subject
		// unchanged.
		switch (id) {
		case 1:
			if (button == DialogInterface.BUTTON_POSITIVE) {
				mSubject = pickedContent;
				subjectView.setText(mSubject);
			}
			break;
		}

	}

	@Override
	public void onSelectedRemove(SelectablePeople people) {

		// Both selection callbacks rebuild every chip from the updated list.
		mSelectedPeople.remove(people);
		initSelectedPeople();
	}

	@Override
	public void onSelectedAdd(SelectablePeople people) {
		mSelectedPeople.add(people);
		initSelectedPeople();
	}

	private List<Participant> getToList() {
		final List<Participant> result = new ArrayList<Participant>();
		for (SelectablePeople people : mSelectedPeople) {
			if (people.isTo()) {
				result.add(people);
			}
		}
		return result;
	}

	private List<Participant> getCcList() {
		final List<Participant> result = new ArrayList<Participant>();
		for (SelectablePeople people : mSelectedPeople) {
			if (people.isCc()) {
				result.add(people);
			}
		}
		return result;
	}

	private List<Participant> getBccList() {
		final List<Participant> result = new ArrayList<Participant>();
		for (SelectablePeople people : mSelectedPeople) {
			if (people.isBcc()) {
				result.add(people);
			}
		}
		return result;
	}

	/**
	 * The session's contact list is saved right after each change.
	 */
	private static void addGlobalContact(SelectablePeople people) {
		Session.getInstance().addContact(people);
		Session.getInstance().saveContacts();
	}

	private static void removeGlobalContact(SelectablePeople people) {
		Session.getInstance().removeContact(people);
		Session.getInstance().saveContacts();
	}

	/**
	 * The new-contact card's holder: after the base selection handling, adding also puts the
	 * person into the adapter's full list and the session contacts, and removing takes them out of
	 * both.
	 */
	private static class NewContactViewHolder extends ContactItemViewHolder {

		private final ContactPeopleAdapter mContactAdapter;

		public NewContactViewHolder(View view, List<SelectablePeople> selectedPeople,
				ContactPeopleAdapter.OnSelectedChangeListener listener, ContactPeopleAdapter adapter) {
			super(view, selectedPeople, listener);
			mContactAdapter = adapter;
		}

		@Override
		public void addPeople(SelectablePeople people) {
			// super runs first so the selection is updated before the person goes into the adapter
			// and the session.
			super.addPeople(people);
			mContactAdapter.addContact(people);
			addGlobalContact(people);
		}

		@Override
		public void removePeople(SelectablePeople people) {
			super.removePeople(people);
			mContactAdapter.removeContact(people);
			removeGlobalContact(people);
		}

	}

	private void initSelectedPeople() {
		
		// Chips are rebuilt from scratch on every call; an empty selection hides the area.
		if (mSelectedPeople.size() != 0) {
			mSelectedPeopleView.setVisibility(View.VISIBLE);
			mSelectedPeopleView.removeAllViews();
			
			
			for (SelectablePeople p : mSelectedPeople) {
				LinearLayout itemView = (LinearLayout) View.inflate(this,
						R.layout.selected_contact_card, null);
				
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not density-independent units.
				layoutParams.setMargins(8, 8, 8, 8);
				itemView.setLayoutParams(layoutParams);
				TextView peopleTitle = (TextView) itemView
						.findViewById(R.id.selected_people_title);
				ImageViewWithText peopleAvatar = (ImageViewWithText) itemView
						.findViewById(R.id.selected_people_avatar);
				
				peopleTitle.setText(p.getDescriptionName());
				peopleAvatar.initAvatar(p.getDescriptionName());
				itemView.setOnClickListener(getClickListener(p));
				mSelectedPeopleView.addView(itemView);
			}
			
			
			
			// Posted so the scroll runs after the new chips have been laid out; scrolling straight
			// away would use the old content height.
			mScrollView.post(new Runnable() {

				@Override
				public void run() {
					// Scroll to the bottom
					mScrollView.fullScroll(View.FOCUS_DOWN);

				}
			});
		} else
			mSelectedPeopleView.setVisibility(View.GONE);

	}

	private View.OnClickListener getClickListener(final SelectablePeople people) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a chip scrolls the list to that person; getItemPosition gives -1 when
				// the current filter hides them.
				mListView.setSelection(mAdapter.getItemPosition(people));

			}
		};
	}
}
