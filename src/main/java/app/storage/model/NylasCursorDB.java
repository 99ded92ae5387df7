/*
 * Persists one sync cursor per account in Realm through the NylasCursorModel accessors.
 */
package app.storage.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.tags.NylasCursorModel;

/**
 * Stored delta cursor of an account, found by accountId.
 */
public class NylasCursorDB extends RealmObject implements NylasCursorModel {

    /**
     * Because this is the primary key, at most one row exists per accountId. Writes to a managed
     * instance, such as setCursorId, need an open Realm transaction.
     */
    @PrimaryKey
    public String accountId;
    public String cursorId;

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public void setCursorId(final String cursorId) {
        this.cursorId = cursorId;
    }

    @Override
    public String getCursorId() {
        return cursorId;
    }
}
