/*
 * Specializes the voice message row for incoming messages. After the shared bind, it shows the
 * first sender's avatar, sets the incoming bubble and black duration text, and supplies a gray
 * playing icon.
 */
package app.conversation;

import android.view.View;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.conversation.ui.ConversationFragment;
import app.mail.model.Contact;
import app.mail.model.MessageDetail;

import java.util.List;

public class IncomingChatViewHolder extends VoiceMessageViewHolder {
	
	public ImageViewWithText avatar;
	
	public IncomingChatViewHolder(View convertView, ConversationFragment.ConversationListener listener) {
		super(convertView, listener);
		avatar = (ImageViewWithText) convertView.findViewById(R.id.conversation_avatar);
	}
	
	@Override
	public void bind(MessageDetail message, List<MessageDetail> list) {
		super.bind(message, list);
		
		Contact contact = message.getFirstSender();
		// With no first sender, the avatar view is not rebound in this call.
		if (contact != null) {
			avatar.bindContactWithState(contact, true, false);
		}
		
		bubbleView.setBackgroundResource(R.drawable.bubble_in_sm);
		durationView.setTextColor(durationView.getResources().getColor(android.R.color.black));
	}
	
	@Override
	public int getPlayingIconRes() {
		return R.drawable.playing_icon_gray;
	}
}
