package app.conversation;

import android.view.View;

import com.pelmezo.android.fullcloud.ConversationActivity;

import app.conversation.ui.ConversationFragment2;
import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

/**
 * A tap on an attachment row of the message detail opens it through the activity, as a tap on the
 * same attachment in the chat does: by its index among the message's visible files. The fragment
 * argument is not kept.
 */
public class AttachmentClickListener implements View.OnClickListener {
	
	public final Attachment attachment;
	public final ConversationActivity activity;
	public final MessageDetail message;
	
	public AttachmentClickListener(ConversationFragment2 fragment, Attachment attachment, ConversationActivity activity, MessageDetail message) {
		this.attachment = attachment;
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void onClick(View view) {
		activity.onMessageMenuItem(message.getVisibleFiles().indexOf(attachment), message);
	}
}
