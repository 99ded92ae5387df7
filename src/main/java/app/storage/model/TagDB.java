package app.storage.model;

import app.mail.model.MailLabel;

import app.tags.b0;
import app.tags.g0;
import app.tags.u;

/**
 * Stored tag or folder. isSystemFolder is worked out from the name when the tag is created.
 */
public class TagDB extends b0 implements g0 {

    public String id;
    public String name;
    public String displayName;
    public String objectRef;
    public String accountId;
    public boolean isSystemFolder;

    /**
     * Arguments are passed as name, id, display name, object reference, account id.
     */
    public static MailLabel toTagModel(final TagDB tagdb) {
        return new MailLabel(tagdb.c(), tagdb.J(), tagdb.v(), tagdb.P(), tagdb.a());
    }

    /**
     * Builds a TagDB from a label and saves it in the transaction. The caller sets mAccountId
     * before calling.
     */
    public static TagDB fromTagModel(final MailLabel tagModel, final u transaction) {
        final String displayName = tagModel.mDisplayName;
        final String accountId = tagModel.mAccountId;
        final String object = tagModel.mObject;

        final TagDB tagDB = new TagDB();
        tagDB.id = tagModel.mId;
        final String tagName = tagModel.mName;
        tagDB.name = tagName;
        tagDB.displayName = displayName;
        tagDB.objectRef = object;
        tagDB.accountId = accountId;

        // The match ignores case, so "Inbox" and "INBOX" both count as system folders. A null name
        // throws here.
        final boolean isSystemFolder = tagName.equalsIgnoreCase("inbox") ||
                tagName.equalsIgnoreCase("trash") ||
                tagName.equalsIgnoreCase("archive") ||
                tagName.equalsIgnoreCase("sent") ||
                tagName.equalsIgnoreCase("all");
        tagDB.isSystemFolder = isSystemFolder;
        transaction.b(tagDB);
        return tagDB;
    }

    @Override
    public String J() {
        return id;
    }

    @Override
    public String P() {
        return objectRef;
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

    @Override
    public void d(final boolean newval) {
        this.isSystemFolder = newval;
    }

    @Override
    public void o(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void p(final String object) {
        this.objectRef = object;
    }

    @Override
    public String v() {
        return displayName;
    }

    @Override
    public boolean w() {
        return isSystemFolder;
    }
}
