// Stand-in for Realm Java's io.realm.Realm (its core is native and runs only on a device): a handle
// on the in-memory default store. One instance per thread, counted by getDefaultInstance and close;
// one write transaction at a time across threads.
package io.realm;

import java.io.Closeable;
import java.util.IdentityHashMap;

public class Realm implements Closeable {

    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();

    final MemoryStore store;
    private int openCount;
    private boolean inTransaction;

    private Realm(MemoryStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        Realm realm = INSTANCES.get();
        if (realm == null || realm.openCount == 0) {
            realm = new Realm(MemoryStore.DEFAULT);
            INSTANCES.set(realm);
        }
        realm.openCount++;
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /** Runs the transaction and commits it; when it throws, the transaction is ended and the error passed on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                // Ending only releases the lock, so changes made before the throw stay in the
                // store, unlike Realm, which cancels the transaction and discards them.
                endTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (MemoryStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        // When no object with this key is stored, the returned object is the argument itself,
        // unlike Realm, which always returns a separate managed copy.
        return store.copyOrUpdate(object, new IdentityHashMap<RealmModel, RealmModel>());
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        if (MemoryStore.primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, so it must be given when the object is created.");
        }
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz, e);
        }
        return store.copyOrUpdate(object, new IdentityHashMap<RealmModel, RealmModel>());
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.delete(store.all(clazz));
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    @Override
    public void close() {
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount == 0 && inTransaction) {
            endTransaction();
        }
    }

    /**
     * Only the open count is checked, unlike Realm, which also throws when an instance is used
     * from a thread other than the one that opened it.
     */
    void checkIfValid() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void endTransaction() {
        inTransaction = false;
        store.writeLock.unlock();
    }
}
