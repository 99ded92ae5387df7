package h.h.a.a.tags.model;

import app.mail.client.core.ui.drawer.DrawerItem;

/**
 * Bus message posted when a drawer item is clicked (MainActivity subscribes to it).
 */
public class ErrorMessage extends BaseMessage {
    public DrawerItem item;

    public ErrorMessage(DrawerItem item) {
        this.item = item;
    }

    @Override
    public String toString() {
        // Dereferences item, so a null item throws here.
        return super.toString() + " : " + this.item.name;
    }
}
