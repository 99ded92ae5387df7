/*
 * Records synced contact emails in a static list and feeds the same contacts into
 * ContactEmailCache. It also keeps a per-account "contacts_api_migrated" flag in shared
 * preferences. fetchContacts requests the account's contacts on an IO thread, then, on the main
 * thread, persists each returned profile as a Contact through the Session. It then re-syncs every
 * contact the Session holds and sets the migrated flag for the account's email address.
 */
package app.mail.audio;

import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.MailtimeAPIManager;

import app.mail.model.Contact;
import app.mail.model.UserProfile;
import app.mail.model.UserProfile2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import rx.schedulers.Schedulers;

public class ContactSync {
    /**
     * A plain list: addSynced appends without checking, so syncing the same contacts twice stores
     * each email twice, and isSynced is a linear contains.
     */
    public static List<String> syncedEmails = new ArrayList<>();

    public static void syncAllContacts(List<Contact> list) {
        for (Contact contact : list) {
            addSynced(contact);
        }
        ContactEmailCache.cacheAll(list);
    }

    public static boolean isMigrated(String str) {
        // Reads false only after clearMigrated or an explicit false write for that key; when
        // nothing is stored it reports true.
        return SharedPreferencesManager.getBoolean("contacts_api_migrated", true, str);
    }

    public static void clearMigrated(String str) {
        SharedPreferencesManager.putBoolean("contacts_api_migrated", false, str);
    }

    public static boolean isSynced(String str) {
        return syncedEmails.contains(str);
    }

    public static void addSynced(Contact contact) {
        syncedEmails.add(contact.mEmail);
    }

    /**
     * Orders the contacts by display name, ignoring case.
     */
    public static void sortContacts(List<Contact> contacts) {
        // Sorts the caller's list in place, comparing display names without regard to case.
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact a, Contact b) {
                return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
            }
        });
    }

    public static void fetchContacts(final UserProfile2 accountHolder) {
        MailtimeAPIManager manager = MailtimeAPIManager.getInstance();
        String accountId = accountHolder.mAccount.mAccountId;
        // accountId is read before this check, and a null manager makes throw null raise a
        // NullPointerException.
        if (manager == null) {
            throw null;
        }
        String basicAuthToken = Util.getBasicAuthToken(accountId);
        // The request runs on the IO scheduler and the callbacks run on the Android main thread,
        // so the Session updates below happen there; the flag argument is sent as the string
        // "true".
        manager.service.getContacts(basicAuthToken, String.valueOf(true)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<UserProfile>>() {
            @Override
            public void call(List<UserProfile> list) {
                for (UserProfile profile : list) {
                    Contact contact = new Contact(profile);
                    Session.getInstance().persistContact(contact);
                }
                // Passes the Session's whole contact list, not just the fetched ones, so
                // previously persisted contacts are appended to syncedEmails again.
                ContactSync.syncAllContacts(Session.getInstance().getContacts());
                SharedPreferencesManager.putBoolean("contacts_api_migrated", true, accountHolder.mAccount.mEmailAddress);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.getMessage();
                error.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }
}
