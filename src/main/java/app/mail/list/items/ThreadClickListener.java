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
        if (holder.c.v0 != null && holder.getAdapterPosition() >= 0) {
            holder.c.v0.e(holder.getAdapterPosition());
        }
    }

}
