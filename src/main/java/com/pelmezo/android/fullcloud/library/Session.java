/*
 * Keeps app-wide session state as a lazily created singleton: the registered user profiles, the
 * current user and its index, per-account contact lists cached in memory, MDT tokens by email, and
 * the app config. User data comes from MailTimeStore at construction and is reloaded in several
 * methods, while the list and position are written back through it. Contacts are keyed by account
 * id; loadContacts builds a ContactList seeded with the owner's own contact and merges the
 * contacts stored for that account. Feature flags read the live AppConfig first and fall back to
 * SharedPreferences values written by setAppConfig. Most methods dereference mCurrentUser, so a
 * current user must exist before they are called.
 */
package com.pelmezo.android.fullcloud.library;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.network.retrofit.response.AppConfig;
import com.pelmezo.android.fullcloud.parser.model.MDTToken;

import app.mail.audio.ContactSync;
import app.mail.model.Account;
import app.mail.model.Contact;
import app.mail.model.ContactList;
import app.mail.model.MailLabel;
import app.mail.model.UserProfile2;
import app.push.PushManager;
import app.mail.ui.GdprHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {
	/**
	 * Stored per account email by addRegisteredUser and read by getInitialSyncTime.
	 */
	public static final String SHARED_PREFERENCE_KEY_INITIAL_SYNC_TIME = "initial_sync_time";
	public static final String SHARED_PREFERENCE_KEY_ENABLE_WALLET = "enable_wallet";
	public static final String SHARED_PREFERENCE_KEY_ENABLE_INVITE_FRIENDS = "enable_invite_friends";
	/**
	 * Fallback for isEnableInviteFriends when there is no config with UI settings and nothing is
	 * stored.
	 */
	public static final boolean ENABLE_INVITE_FRIENDS_DEFAULT = false;
	public static final String SHARED_PREFERENCE_KEY_ENABLE_PROMOTION = "enable_promotion";
	public static final String SHARED_PREFERENCE_KEY_INCOME_NECESSARY = "income_necessary";

	/**
	 * Index of mCurrentUser in mRegisteredUserList. Methods change it through
	 * setCurrentUserPosition, which also persists it; the constructor reads it straight from the
	 * store.
	 */
	public int mCurrentUserPosition;
	/**
	 * volatile, and created only inside the synchronized getInstance.
	 */
	public static volatile Session sSession;
	/**
	 * Non-null after construction; several methods replace it with a fresh copy from the store.
	 */
	public List<UserProfile2> mRegisteredUserList;
	public UserProfile2 mCurrentUser;
	/**
	 * Keyed by account id; each ContactList keeps both an ordered mContacts and an email set
	 * mContactSet.
	 */
	public Map<String, ContactList> mContactsMap;
	public AppConfig appConfig;

	/**
	 * Keyed by the email returned from MDTToken.getEmail().
	 */
	public Map<String, MDTToken> mdtTokenMap;

	/**
	 * With no registered users, mCurrentUser stays null and the position stays 0.
	 */
	public Session() {
		mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		if (null == mRegisteredUserList) {
			mRegisteredUserList = new ArrayList<>();
		}

		if (!mRegisteredUserList.isEmpty()) {
			mCurrentUserPosition = MailTimeStore.getInstance().getCurrentUserPosition();
			mCurrentUser = mRegisteredUserList.get(mCurrentUserPosition);
		}

		// The fields have no initializer, so both null checks always create empty maps here.
		if (mContactsMap == null) {
			mContactsMap = new HashMap<>();
		}

		if (mdtTokenMap == null) {
			mdtTokenMap = new HashMap<>();
		}
	}

	/**
	 * The first call builds the session, which reads the stored users and position.
	 */
	public static synchronized Session getInstance() {
		if (sSession == null) {
			sSession = new Session();
		}
		return sSession;
	}

	/**
	 * Reads the account's stored contacts inside the given Realm. If no list is cached, it creates
	 * one seeded with the owner's own contact, toggles each stored contact into it, and sorts
	 * mContacts. On a cached list it toggles the stored contacts into the existing list again.
	 */
	private void loadContacts(Realm transaction, UserProfile2 user) {
		List<Contact> contacts = MailTimeStore.getInstance().getAllContactsFromDB(user.mAccount.mAccountId, transaction);

		if (!mContactsMap.containsKey(user.mAccount.mAccountId)) {
			ContactList contactList = new ContactList(null, user);
			contactList.toggleContact(user.mUser);
			mContactsMap.put(user.mAccount.mAccountId, contactList);
		}

		for (Contact contact : contacts) {
			mContactsMap.get(user.mAccount.mAccountId).toggleContact(contact);
		}
		ContactSync.sortContacts(mContactsMap.get(user.mAccount.mAccountId).mContacts);
	}

	/**
	 * Requires mCurrentUser to be set.
	 */
	private void loadContacts(Realm transaction) {
		loadContacts(transaction, mCurrentUser);
	}

	/**
	 * Always reloads contacts first, then tests the email set's size; for example, a size of 1
	 * gives false and 2 gives true.
	 */
	public boolean hasEnoughContacts(Realm transaction) {
		loadContacts(transaction);
		final Set<String> contacts = mContactsMap.get(mCurrentUser.mAccount.mAccountId).mContactSet;
		return contacts.size() > 1;
	}

	/**
	 * Reloads the user list, then makes each profile with a matching account id current, persists
	 * its index and loads its contacts. With no match, only the list reload takes effect.
	 */
	public void initUserByAccountId(String accountId, Realm transaction) {
		mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		if (null == mRegisteredUserList) {
			mRegisteredUserList = new ArrayList<>();
		}

		for (UserProfile2 userProfile : mRegisteredUserList) {
			if (TextUtils.equals(accountId, userProfile.mAccount.mAccountId)) {
				mCurrentUser = userProfile;
				setCurrentUserPosition(mRegisteredUserList.indexOf(userProfile));
				loadContacts(transaction, userProfile);
			}
		}
	}

	/**
	 * Loads through Realm.getDefaultInstance only on a cache miss; later calls return the cached
	 * list.
	 */
	public List<Contact> getContacts() {
		if (!mContactsMap.containsKey(mCurrentUser.mAccount.mAccountId)) {
			loadContacts(Realm.getDefaultInstance());
		}
		return mContactsMap.get(mCurrentUser.mAccount.mAccountId).mContacts;
	}

	/**
	 * A cached list is returned as is, without re-reading the DB.
	 */
	public ContactList getContactsByAccount(UserProfile2 account, Realm transaction) {
		if (!mContactsMap.containsKey(account.mAccount.mAccountId)) {
			loadContacts(transaction, account);
		}
		return mContactsMap.get(account.mAccount.mAccountId);
	}

	public UserProfile2 getCurrentUser() {
		return mCurrentUser;
	}

	public String getAccessToken() {
		return mCurrentUser.mAccessToken;
	}

	public String getBasicAuthAccessToken() {
		String token = getAccessToken();
		return Util.getBasicAuthToken(token);
	}

	/**
	 * For example, token "abc" gives "Bearer abc", while a null or empty token gives "".
	 */
	public String getBearerAccessToken() {
		String token = getAccessToken();
		if (!TextUtils.isEmpty(token)) {
			return String.format("Bearer %s", token);
		} else {
			return "";
		}
	}

	public boolean hasRegisteredUser() {
		return !mRegisteredUserList.isEmpty();
	}

	/**
	 * TextUtils.equals gives an exact, case-sensitive match against the current user's account
	 * email.
	 */
	public boolean isMe(String email) {
		return TextUtils.equals(email, getFromList().get(0).mEmail);
	}

	/**
	 * The push subscription happens before the duplicate check, so it runs even when the call
	 * returns false for an account id that is already registered. A new profile gets the token,
	 * the account and a self contact, and is appended, announced to the store and saved. It then
	 * becomes current at the last index; with 2 users already present, it becomes position 2.
	 */
	public boolean addRegisteredUser(Account account, String accessToken) {
		PushManager.getInstance().subscribe(account.mAccountId);
		mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		if (null == mRegisteredUserList) {
			mRegisteredUserList = new ArrayList<>();
		}

		for (UserProfile2 user : mRegisteredUserList) {
			if (TextUtils.equals(user.mAccount.mAccountId, account.mAccountId)) {
				return false;
			}
		}

		mCurrentUser = new UserProfile2();
		mCurrentUser.mAccessToken = accessToken;
		mCurrentUser.mAccount = account;
		mCurrentUser.mUser = Contact.create(account.mEmailAddress, account.mName);
		mRegisteredUserList.add(mCurrentUser);
		MailTimeStore.getInstance().onAccountAdded(mCurrentUser);
		storeUserSettings();
		setCurrentUserPosition(mRegisteredUserList.size() - 1);

		// getInitialSyncTime reads this back under the same email key.
		SharedPreferencesManager.putLong(SHARED_PREFERENCE_KEY_INITIAL_SYNC_TIME, System.currentTimeMillis(), account.mEmailAddress);

		if (GdprHelper.isGdprDeclined()) {
			GdprHelper.setGdprOptionUploaded(account.mEmailAddress);
		}

		// Sets the analytics user property to the new list size as a string; for example, three
		// users give "3".
		FirebaseAnalytics
				.getInstance(Mailtime.getInstance())
				.setUserProperty("emails_count", String.valueOf(mRegisteredUserList.size()));
		return true;
	}

	/**
	 * Reloads only when the field is null; otherwise it returns the live list, so changes by
	 * callers affect the session.
	 */
	public List<UserProfile2> getRegisteredUserList() {
		if (mRegisteredUserList != null) return mRegisteredUserList;
		mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		if (null == mRegisteredUserList) {
			mRegisteredUserList = new ArrayList<>();
		}
		return mRegisteredUserList;
	}

	public int getCurrentUserPosition() {
		return mCurrentUserPosition;
	}

	/**
	 * Neither bounds-checks nor updates mCurrentUser, so callers set the matching profile
	 * themselves.
	 */
	public void setCurrentUserPosition(int index) {
		mCurrentUserPosition = index;
		MailTimeStore.getInstance().saveCurrentUserPosition(mCurrentUserPosition);
	}

	/**
	 * The second argument is used as the map key and looked up with getUserByAccountId, so it
	 * holds an account id. An unknown account is silently ignored. Nothing is written to the DB,
	 * and a new list here is not seeded with the owner.
	 */
	public void addContact(Contact contact, String accountEmail) {
		if (!mContactsMap.containsKey(accountEmail)) {
			UserProfile2 user = getUserByAccountId(accountEmail);
			if (user == null) {
				return;
			}
			ContactList contactList = new ContactList(null, user);
			mContactsMap.put(accountEmail, contactList);
		}
		mContactsMap.get(accountEmail).toggleContact(contact);
	}

	/**
	 * Unlike addContact, this also writes the contact to the DB under the list owner's account id.
	 */
	public void persistContact(Contact contact) {
		if (!mContactsMap.containsKey(mCurrentUser.mAccount.mAccountId)) {
			ContactList contactList = new ContactList(null, mCurrentUser);
			mContactsMap.put(mCurrentUser.mAccount.mAccountId, contactList);
		}

		ContactList contactList = mContactsMap.get(mCurrentUser.mAccount.mAccountId);
		contactList.toggleContact(contact);
		MailTimeStore.getInstance().addContactToDB(contact, contactList.mContactsOwner.mAccount.mAccountId);
	}

	/**
	 * Expects a cached list for the current user. It matches by email: it removes the email from
	 * the set, then removes the first mContacts entry with that email.
	 */
	public void removeContact(Contact contact) {
		ContactList contactList = mContactsMap.get(mCurrentUser.mAccount.mAccountId);
		if (!contactList.mContactSet.contains(contact.mEmail)) {
			return;
		}

		contactList.mContactSet.remove(contact.mEmail);
		Contact target = null;
		for (int position = 0; position < contactList.mContacts.size(); position++) {
			if (TextUtils.equals(contactList.mContacts.get(position).mEmail, contact.mEmail)) {
				target = contactList.mContacts.get(position);
				break;
			}
		}
		MailTimeStore.getInstance().removeContactFromDB(target, contactList.mContactsOwner.mAccount.mAccountId);
		if (target != null) {
			contactList.mContacts.remove(target);
		}
	}

	public void addContact(Contact contact) {
		addContact(contact, mCurrentUser.mAccount.mAccountId);
	}

	/**
	 * 根据联系人id删除联系人
	 * @param id
	 * @return
	 */
	public Contact removeContact(String id) {
		// Returns null when the current user has no cached list or no entry has this contactId. A
		// match is removed from the DB, from mContacts and, by its email, from mContactSet.
		Contact target = null;
		if (!mContactsMap.containsKey(mCurrentUser.mAccount.mAccountId)) {
			return target;
		}

		ContactList contactList = mContactsMap.get(mCurrentUser.mAccount.mAccountId);
		if (contactList.mContacts != null) {
			for (int position = 0; position < contactList.mContacts.size(); position++) {
				if (TextUtils.equals(contactList.mContacts.get(position).contactId, id)) {
					target = contactList.mContacts.get(position);
					break;
				}
			}
		}
		if (target != null) {
			MailTimeStore.getInstance().removeContactFromDB(target, contactList.mContactsOwner.mAccount.mAccountId);
			contactList.mContacts.remove(target);
			contactList.mContactSet.remove(target.mEmail);
		}

		return target;
	}

	/**
	 * Replaces the current user's cached list wholesale, with no owner seeding and no DB write.
	 */
	public void setContacts(List<Contact> contacts) {
		ContactList contactList = new ContactList(contacts, mCurrentUser);
		mContactsMap.put(mCurrentUser.mAccount.mAccountId, contactList);
	}

	/**
	 * The cached entry dropped is the current user's, while the DB clear uses the account passed
	 * in. switchUser passes the current user, so the two agree there.
	 */
	public void clearContacts(UserProfile2 account) {
		if (mContactsMap.containsKey(mCurrentUser.mAccount.mAccountId)) {
			ContactList contactList = mContactsMap.get(mCurrentUser.mAccount.mAccountId);
			contactList.mContacts.clear();
			contactList.mContactSet.clear();
			mContactsMap.remove(mCurrentUser.mAccount.mAccountId);
		}
		MailTimeStore.getInstance().clearContactsInDB(account.mAccount.mAccountId);
	}

	public Set<String> getContactSet() {
		return mContactsMap.get(mCurrentUser.mAccount.mAccountId).mContactSet;
	}

	/**
	 * Appends to the current user's tags, then saves the whole user list.
	 */
	public void addTags(List<MailLabel> tags) {
		mCurrentUser.mCanonicalTags.addAll(tags);
		storeUserSettings();
	}

	/**
	 * getUserByAccountId may reload mRegisteredUserList, in which case the updated profile is in
	 * the new list. The set call puts mCurrentUser back at its index before the whole list is
	 * saved.
	 */
	public void updateTags(String accountId, List<MailLabel> tags) {
		UserProfile2 user = getUserByAccountId(accountId);
		user.mCanonicalTags = tags;

		mRegisteredUserList.set(mCurrentUserPosition, mCurrentUser);
		storeUserSettings();
	}

	public void storeUserSettings() {
		MailTimeStore.getInstance().saveUserList(mRegisteredUserList);
	}

	/**
	 *
	 * @param position 要切换到的用户位置
	 */
	public void switchUser(int position) {
		// An index at or past the list size is ignored. For accounts whose contacts are not
		// migrated, the cached and stored contacts are cleared and fetched again.
		if (position < mRegisteredUserList.size()) {
			setCurrentUserPosition(position);
			mCurrentUser = mRegisteredUserList.get(mCurrentUserPosition);

			if (mCurrentUser !=null &&!ContactSync.isMigrated(mCurrentUser.mAccount.mEmailAddress)) {
				UserProfile2 user = getCurrentUser();
				Session.getInstance().clearContacts(user);
				ContactSync.fetchContacts(getCurrentUser());
			}
		}
	}

	/**
	 * Checks the current user first, so accountId must be non-null whenever a current user exists.
	 * Otherwise it reloads the list from the store and returns the first profile with a matching
	 * id, or null.
	 */
	public UserProfile2 getUserByAccountId(String accountId) {
		if (mCurrentUser != null && accountId.equals(mCurrentUser.mAccount.mAccountId)) {
			return mCurrentUser;
		}
		mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		if (null == mRegisteredUserList) {
			mRegisteredUserList = new ArrayList<>();
		}
		for (UserProfile2 user : mRegisteredUserList) {
			if (TextUtils.equals(accountId, user.mAccount.mAccountId)) {
				return user;
			}
		}
		return null;
	}

	public List<Contact> getFromList() {
		// Builds a new one-element list on each call, from the current account's email and
		// getUserName().
		List<Contact> fromList = new ArrayList<>(1);
		Contact contact = Contact.create(mCurrentUser.mAccount.mEmailAddress, mCurrentUser.getUserName());
		fromList.add(contact);
		return fromList;
	}

	public long getInitialSyncTime(String email) {
		// Returns -1 when no time was stored for this email.
		long result = SharedPreferencesManager.getLong(SHARED_PREFERENCE_KEY_INITIAL_SYNC_TIME, -1L, email);
		return result;
	}

	public MDTToken getMDTToken(String email) {
		// Returns null when no token is cached for the email.
		if (mdtTokenMap.containsKey(email)) {
			return mdtTokenMap.get(email);
		}

		return null;
	}

	public void updateMDTToken(MDTToken token) {
		// A later token for the same email replaces the earlier one.
		mdtTokenMap.put(token.getEmail(), token);
	}

	public void invalidateMDTToken(String email) {
		if (mdtTokenMap.containsKey(email)) {
			mdtTokenMap.remove(email);
		}
	}

	/**
	 * Unsubscribes push and clears per-user preferences for every account, then clears the DB, all
	 * preferences and the list. mCurrentUser, mCurrentUserPosition, mContactsMap and mdtTokenMap
	 * keep their values.
	 */
	public void logOutAll() {
		for (UserProfile2 user : mRegisteredUserList) {
			PushManager.getInstance().unsubscribe(user.mAccount.mAccountId);
			SharedPreferencesManager.clearUserSharedPreferences(user.mAccount.mAccountId);
		}

		MailTimeStore.getInstance().clearDB();
		SharedPreferencesManager.clear();
		mRegisteredUserList.clear();

        // 清除cookies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager must exist before CookieManager is used, and
            // removeAllCookie is the older API. From Lollipop on, removeAllCookies(null) runs with
            // no callback.
            CookieSyncManager.createInstance(Mailtime.getInstance());
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
	}

	/**
	 * Clears the account's stored tags, contacts and thread cache, its email-keyed preferences and
	 * its MDT token, then removes the matching profile by account id.
	 */
	public void logOut(UserProfile2 user) {
		PushManager.getInstance().unsubscribe(user.mAccount.mAccountId);
		MailTimeStore.getInstance().clearTagsInDB(user.mAccount.mAccountId);
		MailTimeStore.getInstance().clearContactsInDB(user.mAccount.mAccountId);
		MailTimeStore.getInstance().clearMessageThreadCache(user.mAccount.mAccountId);
		SharedPreferencesManager.clearUserSharedPreferences(user.mAccount.mEmailAddress);
		invalidateMDTToken(user.mAccount.mEmailAddress);

		UserProfile2 targetUser = null;
		for (UserProfile2 u : mRegisteredUserList) {
			if (u.mAccount.mAccountId.equals(user.mAccount.mAccountId)) {
				targetUser = u;
			}
		}

		if (targetUser != null) {
			mRegisteredUserList.remove(targetUser);
		}
		// A position past the list end moves to the last entry; otherwise mCurrentUser and
		// mCurrentUserPosition are left as they were, so they can point at the removed user.
		storeUserSettings();
		// For example, with 3 users at position 2, removing one leaves a size of 2; since 2 >= 2,
		// the position moves to 1.
		if (!mRegisteredUserList.isEmpty() && mCurrentUserPosition >= mRegisteredUserList.size()) {
			setCurrentUserPosition(mRegisteredUserList.size() - 1);
			mCurrentUser = mRegisteredUserList.get(mCurrentUserPosition);
		}

		// 清除cookies
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(Mailtime.getInstance());
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
	}

	/**
	 * Held only in memory; false on each new session.
	 */
	public boolean redirectToWallet = false;
	public void setRedirectToWallet(boolean redirect) {
		redirectToWallet = redirect;
	}
	public boolean needToRedirectToWallet() {
		return redirectToWallet;
	}

	/**
	 * Live config wins; the stored flags are only a fallback until setAppConfig runs. A config
	 * without UI config also falls back to the stored flags.
	 */
	public boolean isEnableWallet() {
		return appConfig != null && appConfig.getUiConfig() != null ? appConfig.getUiConfig().isEnableWallet() : SharedPreferencesManager.getBoolean(SHARED_PREFERENCE_KEY_ENABLE_WALLET, false);
	}

	/**
	 * Same precedence as isEnableWallet, with ENABLE_INVITE_FRIENDS_DEFAULT as the stored
	 * fallback.
	 */
	public boolean isEnableInviteFriends() {
		return appConfig != null && appConfig.getUiConfig() != null ? appConfig.getUiConfig().isEnableInviteFriends() : SharedPreferencesManager.getBoolean(SHARED_PREFERENCE_KEY_ENABLE_INVITE_FRIENDS, ENABLE_INVITE_FRIENDS_DEFAULT);
	}

	public boolean isEnablePromotion() {
		return appConfig != null && appConfig.getUiConfig() != null ? appConfig.getUiConfig().isEnablePromotion() : SharedPreferencesManager.getBoolean(SHARED_PREFERENCE_KEY_ENABLE_PROMOTION, false);
	}

	/**
	 * Whether a profile needs region and income tier to count as complete; a stored setting, off
	 * unless set.
	 */
	public boolean isIncomeNecessary() {
		return SharedPreferencesManager.getBoolean(SHARED_PREFERENCE_KEY_INCOME_NECESSARY, false);
	}

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
		// The UI flags are written to preferences so that the is-enable methods can use the last
		// values before a config arrives. A null config clears only the live config and leaves the
		// stored flags.
		if (appConfig != null && appConfig.getUiConfig() != null) {
			SharedPreferencesManager.putBoolean(SHARED_PREFERENCE_KEY_ENABLE_WALLET, appConfig.getUiConfig().isEnableWallet());
			SharedPreferencesManager.putBoolean(SHARED_PREFERENCE_KEY_ENABLE_INVITE_FRIENDS, appConfig.getUiConfig().isEnableInviteFriends());
			SharedPreferencesManager.putBoolean(SHARED_PREFERENCE_KEY_ENABLE_PROMOTION, appConfig.getUiConfig().isEnablePromotion());
		}
	}

	/**
	 * Returns the index of the first profile whose email matches exactly, or -1.
	 */
	public int getAccountPosition(String email) {
		if (mRegisteredUserList != null) {
			for (UserProfile2 u : mRegisteredUserList) {
				if (TextUtils.equals(u.mAccount.mEmailAddress, email)) {
					return mRegisteredUserList.indexOf(u);
				}
			}
		}

		return -1;
	}

	public boolean containsYahooUser() {
		if (mRegisteredUserList == null) {
			mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		}

		if (mRegisteredUserList != null) {
			for (UserProfile2 u : mRegisteredUserList) {
				// The provider must equal "yahoo" exactly; the comparison is case-sensitive.
				if (TextUtils.equals("yahoo", u.mAccount.mProvider)) {
					return true;
				}
			}
		}

		return false;
	}

	public int getYahooUserCount() {
		if (mRegisteredUserList == null) {
			mRegisteredUserList = MailTimeStore.getInstance().getRegisteredUsers();
		}

		int count = 0;
		if (mRegisteredUserList != null) {
			for (UserProfile2 u : mRegisteredUserList) {
				// Uses the same exact "yahoo" match as containsYahooUser, counting matches instead
				// of stopping at the first.
				if (TextUtils.equals("yahoo", u.mAccount.mProvider)) {
					count++;
				}
			}
		}

		return count;
	}
}
