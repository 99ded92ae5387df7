package app.conversation;

import android.view.View;

import app.mail.list.attachment.AttachmentActionListener;
import app.mail.model.Attachment;

/**
 * Forwards a click on an attachment row to the listener. The view holder argument is not kept.
 */
public class AttachmentClickListener implements View.OnClickListener {
	
	public final AttachmentActionListener listener;
	public final Attachment attachment;
	
	/**
	 * A null listener makes clicks do nothing.
	 */
	public AttachmentClickListener(AttachmentViewHolder viewHolder, AttachmentActionListener listener, Attachment attachment) {
		this.listener = listener;
		this.attachment = attachment;
	}
	
	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onAttachmentClicked(attachment);
		}
	}
}
