/*
 * Handles a click on a thread row's avatar by asking the thread list screen to select that row's
 * position.
 */
package app.mail.list.items;

import android.view.View;

import app.conversation.ui.ThreadListFragment;

public class ThreadClickListener implements View.OnClickListener {

    public final ThreadItem.ThreadHolder holder;

    public ThreadClickListener(ThreadItem.ThreadHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The fragment is reached through the adapter's long-click listener field. A negative
        // position means the holder has no adapter position at the moment, and then nothing
        // happens.
        if (holder.adapter.mItemLongClickListener instanceof ThreadListFragment && holder.getAdapterPosition() >= 0) {
            ((ThreadListFragment) holder.adapter.mItemLongClickListener).selectThreadAt(holder.getAdapterPosition());
        }
    }

}
