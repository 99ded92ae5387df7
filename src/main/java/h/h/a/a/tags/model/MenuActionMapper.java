/*
 * Turns a selected menu item's id into one of the Action values: mark read, mark unread, archive,
 * trash or move to folder. Any other id falls back to NA.
 */
package h.h.a.a.tags.model;

import android.view.MenuItem;

import com.pelmezo.android.R;

public class MenuActionMapper {
    public Action action;

    public MenuActionMapper(MenuItem item) {
        if (R.id.action_mark_as_read == item.getItemId()) {
            this.action = Action.MARK_AS_READ;
        } else if (R.id.action_mark_as_unread == item.getItemId()) {
            this.action = Action.MARK_AS_UNREAD;
        } else if (R.id.action_archive == item.getItemId()) {
            this.action = Action.ARCHIVE;
        } else if (R.id.action_trash == item.getItemId()) {
            this.action = Action.TRASH;
        } else if (R.id.action_move == item.getItemId()) {
            this.action = Action.MOVE_TO_FOLDER;
        } else {
            // Reached for every id not matched above, so callers can treat NA as "no known
            // action".
            this.action = Action.NA;
        }
    }

    public enum Action {
        NA,
        MARK_AS_READ,
        MARK_AS_UNREAD,
        ARCHIVE,
        TRASH,
        MOVE_TO_FOLDER
    }
}
