/*
 * Label row identified by its id: equality and hashing use only the id, so two items for the same
 * label are equal even when their names differ.
 */
package app.mail.client.core.ui.drawer;

import android.text.TextUtils;

/**
 * A drawer row for one of the account's own labels or folders; the name is what the row shows.
 */
public class TagDrawerItem extends DrawerItem {
    public final String id;

    public TagDrawerItem(String id, String name) {
        // Every tag item has TYPE_LABEL, whatever its name.
        super(name, TYPE_LABEL);
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagDrawerItem && TextUtils.equals(id, ((TagDrawerItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
