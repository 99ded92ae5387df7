package app.conversation;

import android.view.View;

import app.mail.model.MessageDetail;

/**
 * A click opens the message in full; the listener names that onMessageDeleted.
 */
public class ChatItemClickListener implements View.OnClickListener {
	
	public final MessageDetail message;
	public final ChatMessageViewHolder holder;
	
	public ChatItemClickListener(ChatMessageViewHolder holder, MessageDetail message) {
		this.holder = holder;
		this.message = message;
	}
	
	@Override
	public void onClick(View view) {
		if (holder.listener != null) {
			holder.listener.onMessageDeleted(message);
		}
	}
}
