/*
 * Realm row for a tag or folder, keyed by id, with conversions to and from MailLabel. fromTagModel
 * copies the label's fields and marks the row essential when its name is one of five fixed folder
 * names. It then upserts the row through the given write transaction. MessageDB, ThreadDB and
 * ThreadUpdateTransaction call it for any label id they cannot find.
 */
package app.storage.model;

import app.mail.model.MailLabel;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import k.b.g0;

/**
 * Stored tag or folder. isEssential is worked out from the name when the tag is created.
 */
public class TagDB extends RealmObject implements g0 {

    @PrimaryKey
    public String id;
    public String name;
    public String displayName;
    public String object;
    public String accountId;
    public boolean isEssential;

    public static MailLabel toTagModel(final TagDB tagdb) {
        // The MailLabel arguments are c() name, J() id, v() display name, P() object and a()
        // account id, in that order.
        return new MailLabel(tagdb.c(), tagdb.J(), tagdb.v(), tagdb.P(), tagdb.a());
    }

    public static TagDB fromTagModel(final MailLabel tagModel, final Realm transaction) {
        final String displayName = tagModel.mDisplayName;
        final String accountId = tagModel.mAccountId;
        final String object = tagModel.mObject;

        final TagDB tagDB = new TagDB();
        tagDB.id = tagModel.mId;
        final String tagName = tagModel.mName;
        tagDB.name = tagName;
        tagDB.displayName = displayName;
        tagDB.object = object;
        tagDB.accountId = accountId;

        // The match ignores case but must cover the whole name: "INBOX" and "Sent" are essential,
        // while "Inbox2" is not. A null name throws here, before anything is written.
        final boolean isSystemFolder = tagName.equalsIgnoreCase("inbox") ||
                tagName.equalsIgnoreCase("trash") ||
                tagName.equalsIgnoreCase("archive") ||
                tagName.equalsIgnoreCase("sent") ||
                tagName.equalsIgnoreCase("all");
        tagDB.isEssential = isSystemFolder;
        // Upserts by id, so a call with a stored id overwrites that row. The method returns the
        // unmanaged object built above.
        transaction.copyToRealmOrUpdate(tagDB);
        return tagDB;
    }

    @Override
    public String J() {
        return id;
    }

    @Override
    public String P() {
        return object;
    }

    @Override
    public String a() {
        return accountId;
    }

    @Override
    public void a(final String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void b(final String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return name;
    }

    /**
     * d(boolean) can override the essential flag that fromTagModel computed from the name.
     */
    @Override
    public void d(final boolean newval) {
        this.isEssential = newval;
    }

    @Override
    public void o(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void p(final String object) {
        this.object = object;
    }

    @Override
    public String v() {
        return displayName;
    }

    @Override
    public boolean w() {
        return isEssential;
    }
}
