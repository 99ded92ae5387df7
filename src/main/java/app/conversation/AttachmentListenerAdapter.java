/*
 * Routes a tap on an attachment tile in a chat bubble to the conversation listener held by the
 * bubble's view holder. It passes the tile's index in that bubble's attachment list along with the
 * message.
 */
package app.conversation;

import com.pelmezo.android.fullcloud.widget.MailTimeAttachmentLayout;

import app.mail.model.Attachment;
import app.mail.model.MessageDetail;
import app.conversation.ui.ConversationFragment;

import java.util.List;

public class AttachmentListenerAdapter implements MailTimeAttachmentLayout.AttachmentListener {
    public final ChatMessageViewHolder2 viewHolder;
    public final List attachments;
    public final MessageDetail message;

    public AttachmentListenerAdapter(ChatMessageViewHolder2 viewHolder, List attachments, MessageDetail message) {
        this.viewHolder = viewHolder;
        this.attachments = attachments;
        this.message = message;
    }

    @Override
    public boolean onAttachmentClick(Attachment attachment) {
        // indexOf matches by equals and gives -1 when the tapped attachment is not in the list;
        // that -1 is passed on unchanged.
        int positionFor = this.attachments.indexOf(attachment);
        ConversationFragment.ConversationListener listener = this.viewHolder.listener;
        // With no listener the tap is reported as unhandled (false); otherwise the listener's own
        // result is returned.
        return listener != null && listener.onMessageMenuItem(positionFor, this.message);
    }
}
