/*
 * Vertical layout manager that notices when the user drags past the end of the list and briefly
 * suppresses auto-scroll on the owning fragment.
 */
package app.conversation.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ConversationLayoutManager extends LinearLayoutManager {

    public final ConversationFragment fragment;
    public ConversationLayoutManager(ConversationFragment fragment, Context context) {
        super(context, RecyclerView.VERTICAL, false);
        this.fragment = fragment;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = 0;
        // With no children the super call is skipped and scrolled stays 0, so all of dy counts as
        // unconsumed.
        if (getChildCount() != 0) {
            scrolled = super.scrollVerticallyBy(dy, recycler, state);
        }
        final int remaining = dy - scrolled;
        // Positive leftover dy during a drag means an overscroll at the bottom; for example, dy 30
        // with 10 scrolled leaves 20.
        if (remaining > 0 && RecyclerView.SCROLL_STATE_DRAGGING == fragment.scrollState) {
            fragment.suppressAutoScroll = true;
            // Removing the pending runnable first restarts the 100 ms window, so suppression lasts
            // until 100 ms after the last overscroll.
            fragment.handler.removeCallbacks(fragment.clearSuppressRunnable);
            // Suppress auto-scroll for a short duration of time.
            fragment.handler.postDelayed(fragment.clearSuppressRunnable, 100);
        }
        return scrolled;
    }
}
