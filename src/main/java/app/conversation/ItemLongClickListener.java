/*
 * Reports a long press on a conversation row to the thread listener by adapter position.
 */
package app.conversation;

import android.view.View;

import app.mail.list.ThreadActionListener;

public class ItemLongClickListener implements View.OnLongClickListener {
	
	public final ConversationViewHolder holder;
	public final ThreadActionListener listener;
	
	public ItemLongClickListener(ConversationViewHolder viewHolder, ThreadActionListener listener) {
		this.holder = viewHolder;
		this.listener = listener;
	}
	
	@Override
	public boolean onLongClick(View view) {
		listener.onItemLongClick(holder.getAdapterPosition());
		// Returning true consumes the long press, so the row's click listener does not also fire.
		return true;
	}
}
