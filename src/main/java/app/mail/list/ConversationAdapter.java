/*
 * Shows the messages of one conversation as chat bubbles in a RecyclerView. getItemViewType picks
 * a row type from each message's direction, draft flag and whether it is a voice message.
 * onCreateViewHolder inflates the matching layout and holder for that type, and onBindViewHolder
 * fills it. Incoming text rows are filled here; the other row types call their holder's bind with
 * the message and the whole list. Every holder gets the same ConversationListener, which carries
 * row events back to the conversation screen.
 */
package app.mail.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.widget.MailTimeAttachmentLayout;

import app.account.callbacks.MessageUtils;
import app.conversation.AttachmentLayoutListener;
import app.conversation.ChatItemClickListener;
import app.conversation.ChatItemLongClickListener;
import app.conversation.ChatMessageViewHolder;
import app.conversation.ChatMessageViewHolder2;
import app.conversation.ExpandTextRunnable;
import app.conversation.HeaderViewHolder;
import app.conversation.IncomingChatViewHolder;
import app.conversation.VoiceMessageViewHolder;
import app.conversation.ui.ConversationFragment;
import app.mail.audio.VoiceMessageManager;
import app.mail.model.Attachment;
import app.mail.model.Contact;
import app.mail.model.MessageDetail;
import app.mail.setup.ClickSpanMovementMethod;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. The constructor fills a new list with the caller's elements, so later
     * changes to the caller's list are not seen here.
     */
    public List<MessageDetail> messages;
    public final ConversationFragment.ConversationListener listener;

    /**
     * A null list gives an empty adapter instead of a failure on first use.
     */
    public ConversationAdapter(List<MessageDetail> mThreads, ConversationFragment.ConversationListener listener) {
        this.messages = new ArrayList<MessageDetail>();
        if (mThreads != null) {
            this.messages.addAll(mThreads);
        }
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: incoming text gives 1 and incoming voice gives 4. Own voice gives 5, draft or
        // not; own draft text gives 3 and own sent text gives 2. For example, an outgoing draft
        // voice message gets 5.
        MessageDetail mailMessage = messages.get(position);
        boolean isVoice = VoiceMessageManager.isVoiceMessage(mailMessage);
        if (mailMessage.isFromOtherUser()) {
            return isVoice ? 4 : 1;
        } else {
            if (mailMessage.isDraft()) {
                return  isVoice ? 5 : 3;
            } else {
                return  isVoice ? 5 : 2;
            }

        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageDetail mailMessage = messages.get(position);
        // The type is worked out again from the message, so it matches the one onCreateViewHolder
        // used and each cast below fits the holder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // The header shows the subject of the first message in the list.
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                String subject = null;
                if (messages != null && !messages.isEmpty()) {
                    subject = messages.get(0).mSubject;
                }
                headerHolder.headerText.setText(subject);
                headerHolder.headerDivider.setVisibility(View.VISIBLE);
                break;
            case 1:
                ChatMessageViewHolder chatHolder = (ChatMessageViewHolder) holder;
                MessageDetail previousMessage = null;
                // previousMessage stays null for the first row, which MessageUtils takes as there
                // being no earlier message when it decides the timestamp and date label.
                int index = messages.indexOf(mailMessage);
                if (index > 0) {
                    previousMessage = messages.get(index - 1);
                }
                chatHolder.sendTime.setVisibility(MessageUtils.shouldShowTimestamp(mailMessage, previousMessage) ? View.VISIBLE : View.GONE);
                chatHolder.sendTime.setText(MessageUtils.getDateLabel(mailMessage, previousMessage));
                chatHolder.participantInfo.setVisibility(View.GONE);
                // The content falls back in steps: first the preview text; if that is empty, a
                // plural string with the attachment count (two attachments give the
                // num_of_attachment text for 2); if there are no attachments either, the shared
                // no-content text.
                CharSequence content = MessageUtils.getPreviewText(mailMessage);
                if (TextUtils.isEmpty(content)) {
                    if (!mailMessage.getAttachments().isEmpty()) {
                        content = chatHolder.contentView.getContext().getResources()
                                .getQuantityString(R.plurals.num_of_attachment, mailMessage.getAttachments().size(),
                                        mailMessage.getAttachments().size());
                    } else {
                        content = MessageUtils.noContentText;
                    }
                }
                // Lines are unlimited before the text is set. The ExpandTextRunnable posted below
                // runs after the view has been laid out with this text.
                chatHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                chatHolder.contentView.setText(content);
                // One movement method, made on the first bind, is shared by all rows so that spans
                // in the text respond to taps.
                if (ClickSpanMovementMethod.sInstance == null) {
                    ClickSpanMovementMethod.sInstance = new ClickSpanMovementMethod();
                }
                chatHolder.contentView.setMovementMethod(ClickSpanMovementMethod.sInstance);
                // Clears any compound drawables that a recycled view may still carry.
                chatHolder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                chatHolder.contentView.post(new ExpandTextRunnable(chatHolder));
                // The same listener objects serve both the bubble and the text, so a tap or long
                // press on either one does the same thing.
                ChatItemClickListener clickListener = new ChatItemClickListener(chatHolder, mailMessage);
                chatHolder.bubble.setOnClickListener(clickListener);
                chatHolder.contentView.setOnClickListener(clickListener);
                ChatItemLongClickListener longClickListener = new ChatItemLongClickListener(chatHolder, mailMessage);
                chatHolder.bubble.setOnLongClickListener(longClickListener);
                chatHolder.contentView.setOnLongClickListener(longClickListener);
                List<Attachment> attachments = mailMessage.getAttachments();
                // The attachment listener is set before the attachments are handed over, so the
                // layout has it when it builds the attachment views.
                chatHolder.attachmentsLayout.setAttachmentListener(new AttachmentLayoutListener(chatHolder, attachments, mailMessage));
                chatHolder.attachmentsLayout.setAttachments(attachments, MailTimeAttachmentLayout.MessageDirection.INCOMING);
                chatHolder.attachmentsLayout.setVisibility(!attachments.isEmpty() ? View.VISIBLE : View.GONE);
                LinearLayout bubble = chatHolder.bubble;
                // Only the bottom padding changes, and it depends on whether the message has
                // attachments; the other three sides keep the layout's values.
                bubble.setPadding(bubble.getPaddingLeft(), bubble.getPaddingTop(), bubble.getPaddingRight(),
                        (int) bubble.getContext().getResources()
                                .getDimension(attachments.isEmpty() ? R.dimen.bubble_bottom_padding
                                        : R.dimen.bubble_with_attachments_bottom_padding));
                // The avatar is bound only when the message has a first sender.
                Contact sender = mailMessage.getFirstSender();
                if (sender != null) {
                    chatHolder.avatar.bindContactWithState(sender, true, false);
                }
                break;
            // Sent text (2) and draft text (3) rows share ChatMessageViewHolder2 and its bind.
            // Voice rows bind through their own holders, which also get the full list.
            case 2:
                ((ChatMessageViewHolder2) holder).bind(mailMessage, messages);
                break;
            case 4:
                ((IncomingChatViewHolder) holder).bind(mailMessage, messages);
                break;
            case 5:
                ((VoiceMessageViewHolder) holder).bind(mailMessage, messages);
                break;
            case 3:
                ((ChatMessageViewHolder2)holder).bind(mailMessage, messages);
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for a type with no case. Each case inflates with attachToRoot false because
        // RecyclerView adds the view itself.
        RecyclerView.ViewHolder holder = null;
        View mView = null;
        switch (viewType) {
            case 0:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_header_layout, parent, false);
                holder = new HeaderViewHolder(mView);
                break;
            case 1:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_text_left, parent, false);
                parent.getWidth();
                holder = new ChatMessageViewHolder(mView, listener);
                break;
            case 2:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_text_right, parent, false);
                parent.getWidth();
                holder = new ChatMessageViewHolder2(mView, listener);
                break;
            case 4:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_voice_left, parent, false);
                holder = new IncomingChatViewHolder(mView, listener);
                break;
            case 5:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_voice_right, parent, false);
                holder = new VoiceMessageViewHolder(mView, listener);
                break;
            case 3:
                // Draft text rows reuse the layout and holder of sent text rows.
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatting_item_msg_text_right, parent, false);
                parent.getWidth();
                holder = new ChatMessageViewHolder2(mView, listener);
                break;
        }
        return holder;
    }

}
