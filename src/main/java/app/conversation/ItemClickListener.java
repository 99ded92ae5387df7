/*
 * Reports a tap on a conversation row to the thread listener as the row's adapter position.
 */
package app.conversation;

import android.view.View;

import app.mail.list.ThreadActionListener;

public class ItemClickListener implements View.OnClickListener {
	
	public final ConversationViewHolder holder;
	public final ThreadActionListener listener;
	
	public ItemClickListener(ConversationViewHolder viewHolder, ThreadActionListener listener) {
		this.holder = viewHolder;
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view) {
		// The position is read at tap time, so it follows inserts and removals. It can be
		// RecyclerView.NO_POSITION (-1) while adapter changes await layout.
		listener.onItemClick(holder.getAdapterPosition());
	}
}
