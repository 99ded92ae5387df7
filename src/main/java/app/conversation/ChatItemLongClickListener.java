package app.conversation;

import android.view.View;

import app.mail.model.MessageDetail;

/**
 * A long press offers reply, reply all and forward; the listener names that onMessageStarred.
 * A handled long press is consumed, so the tap's click does not follow it.
 */
public class ChatItemLongClickListener implements View.OnLongClickListener {
	
	public final MessageDetail message;
	public final ChatMessageViewHolder holder;
	
	public ChatItemLongClickListener(ChatMessageViewHolder holder, MessageDetail message) {
		this.holder = holder;
		this.message = message;
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (holder.listener != null) {
			holder.listener.onMessageStarred(message);
			return true;
		}
		return false;
	}
}
