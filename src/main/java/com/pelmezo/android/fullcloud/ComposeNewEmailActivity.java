/*
 * Lets the user choose To, Cc and Bcc recipients from the session's contacts, by tapping rows in a
 * sticky-header list or by typing into a chip field, and returns them with a subject to the
 * caller. The list adapter and the chip input stay in step through `selectedContacts`: selecting a
 * recipient adds it to that list and adds a chip, and deselecting removes both. Typing filters the
 * adapter's `displayedRecipients`. When nothing matches, a "new people" card offers the typed text
 * as a new recipient. The done action splits `selectedContacts` by their To/Cc/Bcc flags into a
 * `Recipients` result, or shows a notice when no flag is set. When the activity is restored from
 * saved state, `onRestoreInstanceState` sends the user to `MainActivity` and closes this screen.
 */
package com.pelmezo.android.fullcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.widget.MaterialChipsInput.ChipsInput;

import app.mail.client.core.ChipValidator;
import app.mail.client.core.ChipsListener;
import app.ui.callbacks.SplashActivityLauncher;
import app.mail.client.core.adapter.ContactAdapter;
import app.mail.client.core.adapter.ContactComparator;
import app.account.callbacks.Analytics;
import app.conversation.ContactItem;
import app.conversation.ContactViewHolder;
import app.mail.model.Contact;
import app.mail.model.Recipient;
import app.mail.model.Recipients;
import app.mail.audio.ActivityChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ComposeNewEmailActivity extends SplashActivityLauncher
		implements SearchView.OnQueryTextListener,
		ContactAdapter.RecipientSelectionListener {
	/**
	 * One key serves three places: the intent extra written by `createIntent`, the saved-state
	 * entry, and the result extra.
	 */
	private static final String KEY_SUBJECT = "subject";
	public String currentUserName;
	public String currentUserEmail;
	public View rootView;
	public TextView noteView;
	public StickyListHeadersListView contactListView;
	/**
	 * The same list object is passed to the `ContactAdapter` and to `NewPeopleCard`.
	 * `onSaveInstanceState` casts it to `ArrayList`, so it must always stay an `ArrayList`.
	 */
	public List<Recipient> selectedContacts = new ArrayList<>();
	/**
	 * Starts empty, so `addTypedEmail` returns at once and the done action skips the typed-address
	 * path until something stores text here.
	 */
	public CharSequence searchText = "";
	public RelativeLayout newPeopleCard;
	public TextView titleView;
	public EditText subjectInput;
	public String subject;
	public List<Contact> contacts;
	public ContactAdapter contactAdapter;
	public ChipsInput chipsInput;
	private static final String KEY_SELECTED_CONTACT_LIST = "selected_contact_list_ui";
	public RelativeLayout newContactSection;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		rootView = findViewById(R.id.contact_root);
		// The saved subject wins over the intent extra. The selection list is reloaded only from
		// saved state and must be restored here, before the adapter below is built with it.
		if (savedInstanceState != null) {
			selectedContacts = savedInstanceState.getParcelableArrayList(KEY_SELECTED_CONTACT_LIST);
			subject = savedInstanceState.getString(KEY_SUBJECT);
		} else {
			subject = getIntent().getStringExtra(KEY_SUBJECT);
		}
		contacts = Session.getInstance().getContacts();
		// The recipients passed to `createIntent`. This can be null, and each use below checks for
		// that.
		Recipients oldSelectedReceiver = getIntent().getParcelableExtra("original_contact_list");
		currentUserName = Session.getInstance().getCurrentUser().mUser.getShortName();
		currentUserEmail = Session.getInstance().getCurrentUser().mUser.mEmail;
		// With no subject from saved state or the intent, the title shows the current user's email
		// address instead.
		if (TextUtils.isEmpty(subject)) {
			subject = currentUserEmail;
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		toolbar.setNavigationIcon(R.drawable.close_white);
		// The close icon goes through `onBackPressed`, so leaving this way never sets `RESULT_OK`.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleView = (TextView) findViewById(R.id.emailTitle);
		titleView.setText(subject);
		noteView = (TextView) findViewById(R.id.title_note);
		noteView.setVisibility(View.GONE);
		subjectInput = (EditText) findViewById(R.id.et_subject);
		RelativeLayout domainView = (RelativeLayout) findViewById(R.id.email_subject_toolbar);
		chipsInput = (ChipsInput) findViewById(R.id.chips_input);
		// Prefills one chip per earlier sender or recipient, skipping the account's own address
		// (`mAccount.mEmailAddress`). Only chips are added here; `selectedContacts` is not
		// touched, and the adapter receives `oldSelectedReceiver` separately.
		if (oldSelectedReceiver != null) {
			List<Contact> previousSelectedContacts = oldSelectedReceiver.getUniqueFromAndRecipients();
			for (Contact contact : previousSelectedContacts) {
				if (TextUtils.equals(contact.mEmail, Session.getInstance().getCurrentUser().mAccount.mEmailAddress)) {
					continue;
				}
				ContactItem contactItem = new ContactItem(contact);
				chipsInput.addChip(contactItem);
			}
		}
		chipsInput.setChipValidator(new ChipValidator(this));
		// The same listener is added to the chip input's listener list and also stored as its
		// single listener field.
		ChipsListener chipsListener = new ChipsListener(this);
		chipsInput.chipsListenerList.add(chipsListener);
		chipsInput.chipsListener = chipsListener;

		// Every session contact is wrapped as a `ContactItem` so the chip field can filter over
		// all of them.
		List<ContactItem> contactItems = new ArrayList<>();
		for (Contact contact : contacts) {
			contactItems.add(new ContactItem(contact));
		}
		chipsInput.setFilterableList(contactItems);

		contactListView = (StickyListHeadersListView) findViewById(R.id.contact_list);
		contactListView.setDrawingListUnderStickyHeader(false);
		contactListView.setFastScrollAlwaysVisible(true);
		// On API 26 and later, the contact list and all of its child views are kept out of
		// autofill.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			contactListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}
		contactListView.setDivider(null);
		// The adapter receives the contacts, this activity as its selection listener, the earlier
		// recipients and the shared selection list.
		contactAdapter = new ContactAdapter(this, contacts, this, oldSelectedReceiver, selectedContacts);
		contactListView.setAdapter(contactAdapter);
		HashMap<String, Object> params = new HashMap<>();
		// The logged count is the adapter's row count at the moment the screen opens.
		params.put("Count", contactAdapter.getCount());
		Analytics.logEventWithParams(this, "Open Contact Activity", params);
		newContactSection = (RelativeLayout) findViewById(R.id.new_contact_section);
		// On API 21 and later, the status bar is tinted a darker shade of the brand blue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int transColor = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
			getWindow().setStatusBarColor(transColor);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Keep only the recipients whose name or address contains the query
		String lowerQuery = newText.toLowerCase();
		// The list is rebuilt from `allRecipients` on every change. An empty query therefore
		// matches every recipient, because `contains("")` is always true.
		contactAdapter.displayedRecipients.clear();
		for (Recipient recipient : contactAdapter.allRecipients) {
			if (recipient.getShortName().toLowerCase().contains(lowerQuery)
					|| recipient.mEmail.toLowerCase().contains(lowerQuery)) {
				contactAdapter.displayedRecipients.add(recipient);
			}
		}
		// Sections must be recomputed from the filtered list before `notifyDataSetChanged`, or the
		// headers would describe the old rows.
		contactAdapter.updateSections(contactAdapter.displayedRecipients);
		contactAdapter.notifyDataSetChanged();
		// Example: the query "zz" matches no one, so the card is shown, bound to a `Recipient`
		// whose address and name are both "zz". Because "zz" is not a valid address, no listeners
		// are bound to it.
		if (contactAdapter.getCount() == 0) {
			newContactSection.setVisibility(View.VISIBLE);
			NewPeopleCard newPeopleViewHolder;
			// The view holder is built once, stored in the card's tag, and reused on later
			// queries.
			if (newPeopleCard == null) {
				newPeopleCard = (RelativeLayout) findViewById(R.id.new_people_card);
				newPeopleViewHolder = new NewPeopleCard(newPeopleCard, selectedContacts, this, contactAdapter);
				newPeopleCard.setTag(newPeopleViewHolder);
			} else {
				newPeopleViewHolder = (NewPeopleCard) newPeopleCard.getTag();
			}
			// The typed text is used as both the address and the display name.
			Contact contact = Contact.create(newText, newText);
			Recipient recipient = new Recipient(contact);
			newPeopleViewHolder.bindContact(recipient, true);
			if (Util.isValidEmailAddress(newText)) {
				newPeopleViewHolder.bindListeners(recipient);
			}
		} else {
			newContactSection.setVisibility(View.GONE);
		}
		// Returning true marks the text change as handled.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			// While the chip field has focus and holds typed text, pressing done adds that address
			// and stays on the screen instead of returning a result.
			if (chipsInput.hasFocus() && !TextUtils.isEmpty(searchText)) {
				addTypedEmail();
			} else {
				// The From list holds only the current user, built from `mUser`'s email and short
				// name.
				ArrayList<Contact> fromArray = new ArrayList<>();
				fromArray.add(Contact.create(currentUserEmail, currentUserName));

				ArrayList<Contact> toArrays = new ArrayList<>();
				// Each flag is checked in its own pass, so a recipient with more than one flag set
				// lands in more than one list, each time as a new `Contact`.
				for (Recipient recipient : selectedContacts) {
					if (recipient.mToSelected) {
						toArrays.add(new Contact(recipient));
					}
				}

				ArrayList<Contact> ccArrays = new ArrayList<>();
				for (Recipient recipient : selectedContacts) {
					if (recipient.mCcSelected) {
						ccArrays.add(new Contact(recipient));
					}
				}

				ArrayList<Contact> bccArrays = new ArrayList<>();
				for (Recipient recipient : selectedContacts) {
					if (recipient.mBccSelected) {
						bccArrays.add(new Contact(recipient));
					}
				}

				// If no recipient has any flag set, a snackbar appears and the activity stays
				// open.
				if (toArrays.size() + ccArrays.size() + bccArrays.size() == 0) {
					Util.getSnackBarWithCustomizeColor(rootView, R.string.choose_receiver_notice).show();
				} else {
					Recipients selectedReceivers = new Recipients(fromArray, toArrays, ccArrays, bccArrays);
					Intent data = new Intent();
					data.putExtra("selected_contact_list", selectedReceivers);
					// The returned subject is the text of `subjectInput`, not the `subject` field
					// shown in the title.
					data.putExtra(KEY_SUBJECT, subjectInput.getText().toString());
					setResult(Activity.RESULT_OK, data);
					finish();
				}

			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This cast holds because `selectedContacts` only ever comes from `new ArrayList` or
		// `getParcelableArrayList`.
		ArrayList<Recipient> selectedArrayList = (ArrayList<Recipient>) selectedContacts;
		outState.putParcelableArrayList(KEY_SELECTED_CONTACT_LIST, selectedArrayList);
		outState.putString(KEY_SUBJECT, subject);
	}

	/**
	 * Writes the two extras that `onCreate` reads: the earlier recipients and the subject.
	 */
	public static Intent createIntent(Context context, Recipients selectedContacts, String title) {
		Intent intent = new Intent(context, ComposeNewEmailActivity.class);
		intent.putExtra("original_contact_list", selectedContacts);
		intent.putExtra(KEY_SUBJECT, title);
		return intent;
	}

	@Override
	public void onRecipientSelected(Recipient recipient) {
		addSelectedContact(recipient);
		ContactItem contactItem = new ContactItem(recipient);
		chipsInput.addChip(contactItem);
	}

	@Override
	public void onRecipientDeselected(Recipient recipient) {
		// The list entry is removed by `Recipient.equals`; the chip is removed by matching the
		// email address.
		selectedContacts.remove(recipient);
		chipsInput.removeChipByEmail(recipient.mEmail);
	}

	/**
	 * Null is ignored, and a recipient equal to one already present is not added again. The check
	 * is a linear scan, so the list keeps one copy of each recipient.
	 */
	public void addSelectedContact(Recipient recipient) {
		if (recipient == null) {
			return;
		}
		for (Recipient r : selectedContacts) {
			if (recipient.equals(r)) {
				return;
			}
		}
		selectedContacts.add(recipient);
	}

	// Static entry point used by helper classes outside this activity.
	public static int accessIndexOfEmail(ComposeNewEmailActivity activity, String email) {
		return activity.indexOfEmail(email);
	}

	/**
	 * Get the position of the email address in the {@link ContactAdapter}.
	 *
	 * @param email The email address
	 * @return The position of that email address, or -1 if it is not listed
	 */
	public final int indexOfEmail(String email) {
		// Walks the rows the adapter currently reports, so the index returned is a row position
		// usable with `setSelection`.
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			Recipient recipient = (Recipient) contactAdapter.getItem(i);
			if (TextUtils.equals(recipient.mEmail, email)) {
				return i;
			}
		}
		return -1;
	}

	// Static entry point used by helper classes outside this activity.
	public static void accessAddTypedEmail(ComposeNewEmailActivity activity) {
		activity.addTypedEmail();
	}

	public final void addTypedEmail() {
		// Does nothing unless the trimmed text is a valid address; `Util.isValidEmailAddress`
		// decides what counts as valid.
		if (!Util.isValidEmailAddress(searchText.toString().trim())) {
			return;
		}
		String validatedText = searchText.toString().trim();
		// The part before the first "@" becomes the display name of a new entry; for example,
		// "jo@host" gives "jo".
		String type = validatedText.split("@")[0];
		// Check if we have a item with that email address
		int existingEmailIndex = indexOfEmail(validatedText);
		if (existingEmailIndex >= 0) {
			// Add the entry that already has that address to mToSelected
			Recipient existingEmail = (Recipient) contactAdapter.getItem(existingEmailIndex);
			// A listed address is flagged as To, selected, scrolled to and given a chip, but only
			// if it is not already selected in any way.
			if (!existingEmail.isSelected()) {
				existingEmail.mToSelected = true;
				addSelectedContact(existingEmail);
				contactAdapter.notifyDataSetChanged();
				contactListView.setSelection(existingEmailIndex);
				ContactItem contactItem = new ContactItem(existingEmail);
				chipsInput.addChip(contactItem);
			}
		} else {
			// Add the text entered as an entry
			Recipient recipient = new Recipient(Contact.create(validatedText, type));
			recipient.mNewlyAdded = true;
			recipient.mToSelected = true;
			ContactItem contactItem = new ContactItem(recipient);
			chipsInput.addChip(contactItem);
			addSelectedContact(recipient);
			contactAdapter.displayedRecipients.add(0, recipient);
			contactAdapter.notifyDataSetChanged();
			contactListView.setSelection(0);
		}
	}

	/**
	 * View holder for the "new people" card. It passes selection events on to the listener and
	 * also keeps the adapter's `allRecipients` in step, so a recipient chosen here is found by
	 * later filtering.
	 */
	public static class NewPeopleCard extends ContactViewHolder {
		public final ContactAdapter contactAdapter;

		public NewPeopleCard(View view, List<Recipient> list, ContactAdapter.RecipientSelectionListener listener, ContactAdapter adapter) {
			super(view, list, listener);
			contactAdapter = adapter;
		}

		@Override
		public void selectRecipient(Recipient recipient) {
			recipientListener.onRecipientSelected(recipient);
			contactAdapter.allRecipients.add(recipient);
			// `allRecipients` is re-sorted after each insert, with a `ContactComparator` built
			// over this adapter.
			Collections.sort(contactAdapter.allRecipients, new ContactComparator(contactAdapter));
		}

		@Override
		public void deselectRecipient(Recipient recipient) {
			recipientListener.onRecipientDeselected(recipient);
			// The recipient is removed from `allRecipients` by `equals`, after the listener has
			// dropped its selection and chip.
			contactAdapter.allRecipients.remove(recipient);
		}
	}

}
