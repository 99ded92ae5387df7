/*
 * Invite-friends screen with a toolbar spinner listing every registered account. At startup, and
 * when the spinner listener calls `loadAccountFor`, the chosen account's contacts, up to 50 recent
 * threads and its invitation list are loaded, with results going to callback objects built around
 * this activity. The summary fragment is shown first; the contact picker and the history view are
 * added over it on the back stack on request. `selectedAccount` treats the spinner position as an
 * index into the registered-user list, which works because the spinner's entries are built in that
 * same order.
 */
package com.pelmezo.android.fullcloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.MailTimeStore;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;

import app.ui.callbacks.AccountSpinnerAdapter;
import app.ui.callbacks.InviteAccountSelectedListener;
import app.ui.callbacks.InviteAdapterListener;
import app.ui.callbacks.InviteCompletedAction;
import app.ui.callbacks.InviteContactsCallback;
import app.ui.callbacks.InviteErrorHandler;
import app.ui.callbacks.InviteErrorLogger;
import app.ui.callbacks.InviteListener;
import app.ui.callbacks.InviteSummaryCallback;
import app.ui.callbacks.SplashActivityLauncher;
import app.conversation.ui.ContactPickerFragment;
import app.ui.callbacks.invite.InviteHistoryFragment;
import app.ui.callbacks.invite.InviteSummaryFragment;
import app.mail.model.Contact;
import app.mail.model.ContactList;
import app.mail.model.OptionItem;
import app.mail.model.UserProfile2;
import app.mail.audio.ActivityChecks;
import io.realm.Realm;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public class InviteFriendsActivity extends SplashActivityLauncher {
	public Spinner accountSpinner;
	public List<Contact> contacts;
	public Map<String, OptionItem> contactMap = new HashMap<>();
	public Map<String, InvitationSummary> invitationSummaries = new HashMap<>();
	/**
	 * Handed unchanged to the contact picker as its `sortedEntries`; nothing in this class assigns
	 * it.
	 */
	public SortedSet<Map.Entry<String, Integer>> sortedCounts;
	public InviteHistoryFragment historyFragment;
	public InviteSummaryFragment summaryFragment;
	/**
	 * Holds the contact picker fragment. It is created lazily in `showContactPicker`, and
	 * `loadAccountData` pushes new contacts to it once it exists.
	 */
	public ContactPickerFragment summaryListener;

	public static Intent createIntent(Context context) {
		return new Intent(context, InviteFriendsActivity.class);
	}

	// Static entry point used by the account spinner listener.
	public static void loadAccountFor(InviteFriendsActivity activity, UserProfile2 account) {
		activity.loadAccountData(account);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		toolbar.setTitle("");
		accountSpinner = new Spinner(this);
		// Entry i of this array is registered user i. `selection` stays 0 when there is no current
		// user or no account id matches; if the current user is the third registered account, the
		// spinner starts at 2.
		String[] accounts = new String[Session.getInstance().getRegisteredUserList().size()];
		int counter = 0;
		int selection = 0;
		UserProfile2 currentUser = Session.getInstance().getCurrentUser();
		for (UserProfile2 registeredUser : Session.getInstance().getRegisteredUserList()) {
			accounts[counter] = registeredUser.mAccount.mEmailAddress;
			if (currentUser != null && registeredUser.mAccount.mAccountId.equals(currentUser.mAccount.mAccountId)) {
				selection = counter;
			}
			counter++;
		}
		accountSpinner.setOnItemSelectedListener(new InviteAccountSelectedListener(this));
		ArrayAdapter<String> domainAdapter = new AccountSpinnerAdapter(this, this,
				R.layout.spinner_dropdown_item_account, accounts);
		domainAdapter.setDropDownViewResource(R.layout.account_spinner_dropdown_item);
		accountSpinner.setAdapter(domainAdapter);
		accountSpinner.setSelection(selection);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The dropdown spans the full display width and opens one toolbar height down.
		accountSpinner.setDropDownWidth(size.x);
		accountSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.toolbar_height));
		toolbar.addView(accountSpinner);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int transColor = ActivityChecks.darkenColor(getResources().getColor(R.color.mailtime_blue));
			getWindow().setStatusBarColor(transColor);
		}
		// After recreation, the summary fragment already in the manager is found by its tag and
		// reused rather than added twice. Its listener is set again because it must point at the
		// new activity instance.
		summaryFragment = (InviteSummaryFragment) getSupportFragmentManager().findFragmentByTag("summary");
		if (summaryFragment == null) {
			summaryFragment = new InviteSummaryFragment();
		}
		summaryFragment.listener = new InviteListener(this);
		// The add is skipped when the activity is no longer alive.
		if (!summaryFragment.isAdded() && ActivityChecks.isActivityAlive(this)) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			transaction.add(R.id.content_frame, summaryFragment, "summary");
			transaction.commit();
		}
		// The spinner is set to the session's current user, so the first load uses that account
		// for contacts, threads and invitations.
		loadAccountData(Session.getInstance().getCurrentUser());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public final void loadAccountData(UserProfile2 accountSelected) {
		// Only the contacts come from `accountSelected`. Threads and invitations use
		// `selectedAccount()`, the spinner's current position, so both agree only while the
		// spinner shows the same account.
		ContactList contactList = Session.getInstance().getContactsByAccount(accountSelected, Realm.getDefaultInstance());
		contacts = contactList.mContacts;
		UserProfile2 currentAccount = selectedAccount();
		// Loads up to 50 recent threads for the account and handles them on the main thread, with
		// separate callbacks for each result, for errors and for completion.
		MailTimeStore.getInstance().loadRecentThreads(
				currentAccount,
				50)
				.asObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new InviteContactsCallback(this, currentAccount),
						new InviteErrorHandler(this),
						new InviteCompletedAction(this));


		String accountId = selectedAccount().mAccount.mAccountId;
		MailtimeAPIManager apiManager = MailtimeAPIManager.getInstance();
		// The invitation request is authenticated with a Basic token built from the account id and
		// the auth key. It runs on the io scheduler and delivers to the main thread.
		String basicAuthToken = Util.getBasicAuthToken(accountId, ActivityChecks.getAuthKey());
		apiManager.service.fetchInvitationList(basicAuthToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new InviteSummaryCallback(this, accountId),
						new InviteErrorLogger(this));
		// The picker receives the new contacts only if it has already been created.
		if (summaryListener != null) {
			summaryListener.setContacts(contacts);
		}
	}

	public UserProfile2 selectedAccount() {
		// Uses the spinner position directly as the index into `getRegisteredUserList()`.
		return Session.getInstance().getRegisteredUserList().get(accountSpinner.getSelectedItemPosition());
	}

	/**
	 * Shows the contact picker over the summary, on the back stack, with the contacts,
	 * counts and account already loaded.
	 */
	public static void showContactPicker(InviteFriendsActivity activity) {
		if (activity.summaryListener == null) {
			activity.summaryListener = ContactPickerFragment.newInstance();
		}
		// The picker's account, counts and contacts are refreshed on every call. It is added, on
		// the back stack, only when it is not already added and the activity is alive.
		activity.summaryListener.accountId = activity.selectedAccount().mAccount.mAccountId;
		activity.summaryListener.sortedEntries = activity.sortedCounts;
		activity.summaryListener.contacts2 = activity.contacts;
		if (!activity.summaryListener.isAdded() && ActivityChecks.isActivityAlive(activity)) {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, activity.summaryListener, "picker");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	public static void showHistoryFragment(InviteFriendsActivity activity) {
		// The spinner leaves the toolbar before the history title is set; nothing in this class
		// adds it back.
		activity.toolbar.removeView(activity.accountSpinner);
		activity.toolbar.setTitle(R.string.invite_friend_history_title);
		// The history fragment and its listener are created once and reused. The toolbar change
		// above happens even when the activity is no longer alive and the add is skipped.
		if (activity.historyFragment == null) {
			activity.historyFragment = InviteHistoryFragment.newInstance();
			activity.historyFragment.listener = new InviteAdapterListener(activity);
		}
		if (!activity.historyFragment.isAdded()) {
			if (!ActivityChecks.isActivityAlive(activity)) {
				return;
			}
			FragmentManager manager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.content_frame, activity.historyFragment, "history");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
}
