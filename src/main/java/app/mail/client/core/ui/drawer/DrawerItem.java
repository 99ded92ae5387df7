/*
 * Value object for a drawer row: two items are equal when type and name both match, and hashCode
 * mixes the same two fields so equal items hash alike.
 */
package app.mail.client.core.ui.drawer;

import android.text.TextUtils;

/**
 * One row of the main drawer. The type tells the main screen what a click does: 0 inbox,
 * 1 account, 2 add an account, 3 label, 4 archive, 5 trash, 6 promotions.
 */
public class DrawerItem {
    public static final int TYPE_INBOX = 0;
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_ADD_ACCOUNT = 2;
    public static final int TYPE_LABEL = 3;
    public static final int TYPE_ARCHIVE = 4;
    public static final int TYPE_TRASH = 5;
    public static final int TYPE_PROMOTION = 6;

    public final String name;
    public final int type;

    public DrawerItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DrawerItem) {
            DrawerItem item = (DrawerItem) o;
            return type == item.type && TextUtils.equals(name, item.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name counts as 0, so type 3 with a null name hashes to 3.
        return (name == null ? 0 : name.hashCode()) * 31 + type;
    }
}
