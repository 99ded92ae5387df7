/*
 * Holds per-object proxy state: realm, row, field exclusions, and the write and managed flags.
 * Registered change listeners are called only when table.c returns a value different from the last
 * one seen.
 */
package app.tags;

import app.tags.internal.ProxyRow;
import io.realm.internal.Table;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProxyState<E extends RealmModel> {
    public RealmThreadContext realm;
    public E model;
    public Class<? extends RealmModel> clazz;
    public ProxyRow row;
    public List<String> excludeFields;
    public boolean writable;
    public boolean managed = true;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while notifyListeners iterates.
     */
    public final List<ChangeListener<E>> listeners = new CopyOnWriteArrayList<>();

    public boolean changed = false;
    /**
     * Starts at -1, so the first notify fires unless table.c also returns -1.
     */
    public long tableVersion = -1;

    public ProxyState(E model) {
        this.model = model;
    }

    public ProxyState(Class<? extends RealmModel> clazz, E model) {
        this.clazz = clazz;
        this.model = model;
    }

    public void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        boolean notifyChangeListeners = true;
        // A null table skips the comparison and always notifies.
        Table table = row.getTable();
        // Checks if table version has an update. If it hasn't then we have the same version as the
        // listener was notified the last time.
        if (table != null) {
            long currentTableVersion = table.c();
            if (tableVersion == currentTableVersion) {
                notifyChangeListeners = false;
            } else {
                tableVersion = currentTableVersion;
            }
        }
        if (notifyChangeListeners) {
            for (ChangeListener<E> listener : listeners) {
                listener.onChange(model);
            }
        }
    }

    public void detach() {
        // Sets managed false, which sends the proxies' setters to their row-write branch, and
        // drops excludeFields.
        managed = false;
        excludeFields = null;
    }

    public void updateTableVersion() {
        // Records the current value without notifying, so the next notifyListeners stays silent
        // until table.c returns something else.
        if (row.getTable() != null) {
            tableVersion = row.getTable().c();
        }
    }
}
