/*
 * Passes a tap on an attachment in a chat bubble's attachment layout to the conversation listener
 * held by the row's view holder. The attachment is sent as its position in the list given at
 * construction, together with the message.
 */
package app.conversation;

import com.pelmezo.android.fullcloud.widget.MailTimeAttachmentLayout;

import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

import java.util.List;

public class AttachmentLayoutListener implements MailTimeAttachmentLayout.AttachmentListener {
	
	public final List attachments;
	public final ChatMessageViewHolder holder;
	public final MessageDetail message;
	
	public AttachmentLayoutListener(ChatMessageViewHolder holder, List attachments, MessageDetail message) {
		this.holder = holder;
		this.attachments = attachments;
		this.message = message;
	}
	
	@Override
	public boolean onAttachmentClick(Attachment attachment) {
		// indexOf uses the attachment's equals and gives -1 when it is not in the list. With a
		// null listener this returns false, so the click counts as not handled.
		int index = attachments.indexOf(attachment);
		if (holder.listener != null) return holder.listener.onMessageMenuItem(index, message);
		return false;
	}
}
