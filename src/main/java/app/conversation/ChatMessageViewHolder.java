/*
 * Caches the views of one chat message row together with the conversation listener that the row's
 * click and attachment listeners call through. The cached views are the avatar, send time,
 * participant note, text, "too long" indicator, attachment grid and bubble.
 */
package app.conversation;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;
import com.pelmezo.android.fullcloud.widget.MailTimeAttachmentLayout;

import app.conversation.ui.ConversationFragment;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
	
	/**
	 * Supplied at construction and may be null. Each listener in this package that reads it checks
	 * for null first and then does nothing.
	 */
	public final ConversationFragment.ConversationListener listener;
	public ImageViewWithText avatar;
	public TextView sendTime;
	public TextView participantInfo;
	public TextView contentView;
	public LinearLayout tooLongView;
	public MailTimeAttachmentLayout attachmentsLayout;
	public LinearLayout bubble;
	
	public ChatMessageViewHolder(View rowView, ConversationFragment.ConversationListener listener) {
		super(rowView);
		avatar = (ImageViewWithText) rowView.findViewById(R.id.conversation_avatar);
		sendTime = (TextView) rowView.findViewById(R.id.send_time);
		participantInfo = (TextView) rowView.findViewById(R.id.participant_update_info);
		contentView = (TextView) rowView.findViewById(R.id.chat_content);
		tooLongView = (LinearLayout) rowView.findViewById(R.id.too_long);
		attachmentsLayout = (MailTimeAttachmentLayout) rowView.findViewById(R.id.attachments_grid_layout);
		bubble = (LinearLayout) rowView.findViewById(R.id.chat_bubble);
		this.listener = listener;
	}
}
