// Stand-in for Realm Java's io.realm.RealmObject: the base of the stored model classes.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    /** Deletes this object from the Realm, inside a write transaction. */
    public final void deleteFromRealm() {
        MemoryStore store = MemoryStore.DEFAULT;
        if (!store.isStored(this)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        store.delete(Collections.singletonList(this));
    }
}
