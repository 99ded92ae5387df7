/*
 * Tracks which mail threads are selected in an action mode and how many of them are unread, and
 * switches the action bar between mark-as-read and mark-as-unread. setThreadSelected updates the
 * map and the count, then refreshes the menu. Event-bus handlers refresh the menu when action mode
 * starts and clear the state when it ends.
 */
package app.mail.ui;

import android.view.MenuItem;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.pelmezo.android.R;

import h.h.a.a.tags.model.EmptyMessage;
import h.h.a.a.tags.model.RefreshMessage;

import app.mail.model.MailThread;

import eu.davidea.flexibleadapter.helpers.ActionModeHelper;

import java.util.HashMap;

public class ThreadSelectionManager {

    public ActionModeHelper host;
    public HashMap<String, MailThread> selectedThreads;
    public int unreadCount;

    public ThreadSelectionManager(ActionModeHelper host) {
        this.host = host;
        selectedThreads = new HashMap<>();
        unreadCount = 0;
    }

    /**
     * The count changes on every call, even for a thread that is already selected or not selected,
     * so select and deselect calls must be paired and mUnRead must not change in between. Example:
     * selecting one read and one unread thread gives a count of 1 and a true result; deselecting
     * the unread one brings the count back to 0.
     */
    public boolean setThreadSelected(boolean selected, MailThread thread) {
        if (selected) {
            selectedThreads.put(thread.mThreadId, thread);
            if (thread.mUnRead) {
                ++unreadCount;
            }
        } else {
            selectedThreads.remove(thread.mThreadId);
            if (thread.mUnRead) {
                --unreadCount;
            }
        }
        updateMenuVisibility(unreadCount > 0);
        return unreadCount > 0;
    }

    @Subscribe
    public void onCreateActionMode(EmptyMessage msg) {
        updateMenuVisibility(unreadCount > 0);
    }

    @Subscribe
    public void onDestoryActionMode(RefreshMessage msg) {
        // Resets both the map and the count, so the next action mode starts with no selection.
        selectedThreads.clear();
        unreadCount = 0;
    }

    public final void updateMenuVisibility(boolean markAsRead) {
        // With no active action mode there is no menu to change.
        if (host.getActionMode() == null) {
            return;
        }
        MenuItem menuItemRead = host.getActionMode().getMenu().findItem(R.id.action_mark_as_read);
        MenuItem menuItemUnread = host.getActionMode().getMenu().findItem(R.id.action_mark_as_unread);

        // Mark-as-read shows when any selected thread is unread; otherwise mark-as-unread shows
        // instead.
        menuItemRead.setVisible(markAsRead);
        menuItemUnread.setVisible(!markAsRead);
        //force the menu to update immediately
        host.getActionMode().invalidate();
    }
}
