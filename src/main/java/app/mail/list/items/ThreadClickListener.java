package app.mail.list.items;

import android.view.View;

/**
 * Passes avatar taps to the adapter's handler by adapter position.
 */
public class ThreadClickListener implements View.OnClickListener {

    public final ThreadItem.ThreadHolder holder;

    public ThreadClickListener(ThreadItem.ThreadHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A negative position means the holder is no longer attached to an item, so the tap is
        // ignored.
        if (holder.adapter.mItemLongClickListener != null && holder.getAdapterPosition() >= 0) {
            holder.adapter.mItemLongClickListener.onItemLongClick(holder.getAdapterPosition());
        }
    }

}
