/*
 * Realm row for a contact that belongs to an account, created by fromContact and read through the
 * single-letter interface accessors. fromContact creates the managed row first and then fills each
 * field, so it must run inside an open write transaction.
 */
package app.storage.model;

import app.mail.model.Contact;

import com.pelmezo.android.fullcloud.library.Util;

import io.realm.Realm;
import io.realm.RealmObject;

import app.tags.i_2;

public class ContactDB extends RealmObject implements i_2 {

    /**
     * No field is a primary key, so each fromContact call adds a new row even when an identical
     * contact is already stored.
     */
    public String accountId;
    public String email;
    public String name;
    public String avatarUrl;
    public boolean invited;
    public int avatarId;
    public String contactId;

    /**
     * Creates new object in database
     */
    public static ContactDB fromContact(final Contact contact, final String accountId, final Realm transaction) {
        // createObject returns a managed object, so each setter below writes straight into the
        // database within the caller's transaction.
        final ContactDB contactDB = transaction.createObject(ContactDB.class);
        // The setter letters map as follows: b is the name, e is the email, a(String) is the
        // account id, g is the avatar url, a(int) is the avatar id, t is the contact id and f is
        // the invited flag.
        contactDB.b(contact.mName);
        contactDB.e(contact.mEmail);
        contactDB.a(accountId);
        contactDB.g(contact.mAvatarUrl);
        // The avatar id is computed from the email by Util.getAvatarId rather than read from the
        // contact, so two contacts with the same email get the same avatar id.
        contactDB.a(Util.getAvatarId(contact.mEmail));
        contactDB.t(contact.contactId);
        contactDB.f(contact.isInvited());
        return contactDB;

    }

    /**
     * Interface getters: A() returns the contact id, a() the account id, b() the email, c() the
     * name, D() the avatar url, e() the avatar id and q() the invited flag.
     */
    @Override
    public String A() {
        return contactId;
    }

    @Override
    public String a() {
        return accountId;
    }

    @Override
    public void a(final int avatarId) {
        this.avatarId = avatarId;
    }

    @Override
    public void a(final String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String b() {
        return email;
    }

    @Override
    public void b(final String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return name;
    }

    @Override
    public String D() {
        return avatarUrl;
    }

    @Override
    public int e() {
        return avatarId;
    }

    @Override
    public void e(final String email) {
        this.email = email;
    }

    @Override
    public void f(final boolean invited) {
        this.invited = invited;
    }

    @Override
    public void g(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public boolean q() {
        return invited;
    }

    @Override
    public void t(final String contactId) {
        this.contactId = contactId;
    }
}
