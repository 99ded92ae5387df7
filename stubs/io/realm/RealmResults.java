// Stand-in for Realm Java's io.realm.RealmResults: the objects a RealmQuery found, as a read-only
// list taken when the query ran (the in-memory store answers at once, so results are always loaded).
package io.realm;

import java.util.AbstractList;
import java.util.List;

import rx.Observable;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /** Deletes the objects from the Realm and empties the results; false when there was none. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        realm.store.delete(rows);
        rows.clear();
        return true;
    }

    /** Emits these results to each subscriber. */
    public Observable<RealmResults<E>> asObservable() {
        // Emits once and then completes, unlike Realm's observable, which emits again on every
        // change and never completes.
        return Observable.just(this);
    }

    public boolean isLoaded() {
        return true;
    }
}
