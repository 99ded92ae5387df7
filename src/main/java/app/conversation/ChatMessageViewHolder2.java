/*
 * Binds one chat row for a text message, reusing view references that the constructor looks up
 * once. Each bind wires tap and long-tap handling to the conversation listener and picks the
 * timestamp from a comparison with the previous message in the list. It then fills the text (or an
 * attachment-count or fallback label), caps long text after layout, fills the attachment grid and
 * restyles the bubble for draft or sent state. All holders share one lazily created
 * ClickSpanMovementMethod through its static field.
 */
package app.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.widget.MailTimeAttachmentLayout;

import app.account.callbacks.MessageUtils;
import app.conversation.ui.ConversationFragment;
import app.mail.model.Attachment;
import app.mail.model.MessageDetail;
import app.mail.setup.ClickSpanMovementMethod;

import java.util.List;

/**
 * A recycled holder is bound again for other messages, so bind must reset every view property it
 * sets: visibility, max lines, padding, colour and listeners.
 */
public class ChatMessageViewHolder2 extends RecyclerView.ViewHolder {

    public final Context context;
    /**
     * May be null; every handler checks it before use and then does nothing.
     */
    public final ConversationFragment.ConversationListener listener;
    public TextView sendTimeView;
    public TextView participantUpdateView;
    public TextView chatContentView;
    public LinearLayout tooLongView;
    public MailTimeAttachmentLayout attachmentsLayout;
    public LinearLayout chatBubbleView;
    public View failedIndicator;

    public ChatMessageViewHolder2(View itemView, ConversationFragment.ConversationListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.sendTimeView = (TextView) itemView.findViewById(R.id.send_time);
        this.participantUpdateView = (TextView) itemView.findViewById(R.id.participant_update_info);
        this.chatContentView = (TextView) itemView.findViewById(R.id.chat_content);
        this.tooLongView = (LinearLayout) itemView.findViewById(R.id.too_long);
        this.attachmentsLayout = (MailTimeAttachmentLayout) itemView.findViewById(R.id.attachments_grid_layout);
        this.chatBubbleView = (LinearLayout) itemView.findViewById(R.id.chat_bubble);
        this.failedIndicator = itemView.findViewById(R.id.indicator_failed);
        this.listener = listener;
    }

    /**
     * The message should be in messages for the previous-message lookup. If indexOf returns -1,
     * prevMsg is null, the same as for the first row.
     */
    public void bind(final MessageDetail message, List<MessageDetail> messages) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Failed or pending messages go to onMessageOpened and all others to
                    // onMessageDeleted. The bubble and the text share this handler, so a tap on
                    // either behaves the same.
                    if (MessageUtils.isFailedOrPending(message))
                        listener.onMessageOpened(message);
                    else
                        listener.onMessageDeleted(message);
                }
            }
        };

        chatBubbleView.setOnClickListener(onClickListener);
        chatContentView.setOnClickListener(onClickListener);

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when the tap was handled, so failed or pending messages fall
                // through to default long-click handling.
                if (listener != null && !MessageUtils.isFailedOrPending(message)) {
                    listener.onMessageStarred(message);
                    return true;
                }
                return false;
            }
        };

        chatBubbleView.setOnLongClickListener(onLongClickListener);
        chatContentView.setOnLongClickListener(onLongClickListener);

        final int msgPosition = messages.indexOf(message);
        // For example, a message at index 3 is compared with the one at index 2, while index 0
        // gets null.
        final MessageDetail prevMsg = msgPosition > 0 ? messages.get(msgPosition - 1) : null;

        // The label text is set even when it is hidden, so visibility alone decides whether it
        // shows.
        this.sendTimeView.setVisibility(MessageUtils.shouldShowTimestamp(message, prevMsg) ? View.VISIBLE : View.GONE);
        this.sendTimeView.setText(MessageUtils.getDateLabel(message, prevMsg));

        // Hide this view first
        this.participantUpdateView.setVisibility(View.GONE);

        // displays message content
        CharSequence previewText = MessageUtils.getPreviewText(message);

        // An empty preview is replaced by a plural attachment count, where 3 attachments pass 3
        // both as quantity and as format argument. With no attachments either, the fixed
        // MessageUtils.detailLinkWhite text is used.
        if (TextUtils.isEmpty(previewText)) {
            if (!message.getAttachments().isEmpty()) {
                previewText = chatContentView.getContext().getResources()
                        .getQuantityString(R.plurals.num_of_attachment,
                                message.getAttachments().size(),
                                message.getAttachments().size());
            } else {
                previewText = MessageUtils.detailLinkWhite;
            }
        }

        // Must come before the text is set, so that the posted check below measures the full text
        // rather than a cap left from a previous bind.
        chatContentView.setMaxLines(Integer.MAX_VALUE);
        chatContentView.setText(previewText);
        // Lazily create the shared movement method instance.
        if (ClickSpanMovementMethod.sInstance == null) {
            ClickSpanMovementMethod.sInstance = new ClickSpanMovementMethod();
        }
        chatContentView.setMovementMethod(ClickSpanMovementMethod.sInstance);
        // Removes any compound drawables from the text view on every bind.
        chatContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // By default, truncate messages longer than 17 lines and show
        // a hint to tell the user that more text is available.
        chatContentView.post(new Runnable() {
            @Override
            public void run() {
                // Lines 18 and beyond are cut off, and the too-long hint is shown instead. A
                // reused holder has its line limit cleared on every bind.
                if (chatContentView.getLineCount() > 17) {
                    chatContentView.setMaxLines(17);
                    tooLongView.setVisibility(View.VISIBLE);
                } else {
                    tooLongView.setVisibility(View.GONE);
                }
            }
        });

        // Show inlined attachments if any.
        final List<Attachment> files = message.getAttachments();
        // A fresh adapter per bind captures this message's own list, so tile indices refer to the
        // right attachments.
        attachmentsLayout.setAttachmentListener(new AttachmentListenerAdapter(this, files, message));
        // Drafts use the PENDING direction; every other message uses OUTGOING.
        attachmentsLayout.setAttachments(
                files,
                message.isDraft() ?
                        MailTimeAttachmentLayout.MessageDirection.PENDING : MailTimeAttachmentLayout.MessageDirection.OUTGOING);
        // The grid is hidden when there are no attachments.
        attachmentsLayout.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);

        // Adjust bubble properties to adapt to inlined attachment (if any).
        final int bubblePaddingBottom =
                (int) chatBubbleView.getContext().getResources()
                        .getDimension(files.isEmpty() ?
                                R.dimen.bubble_bottom_padding : R.dimen.bubble_with_attachments_bottom_padding);
        // Bottom padding comes from one of two dimensions, chosen by whether the message has
        // attachments.
        chatBubbleView.setPadding(
                chatBubbleView.getPaddingLeft(),
                chatBubbleView.getPaddingTop(),
                chatBubbleView.getPaddingRight(),
                bubblePaddingBottom
        );

        // The padding is captured here because setBackgroundResource can replace a view's padding
        // with the drawable's own. It is reapplied just after the background is set.
        final int bubblePaddingTop = chatBubbleView.getPaddingTop();
        final int bubblePaddingBottom2 = chatBubbleView.getPaddingBottom();
        final int bubblePaddingLeft = chatBubbleView.getPaddingLeft();
        final int bubblePaddingRight = chatBubbleView.getPaddingRight();

        chatBubbleView.setBackgroundResource(message.isDraft() ?
                R.drawable.bubble_pending_sm :
                R.drawable.bubble_out_sm);
        chatBubbleView.setPadding(bubblePaddingLeft, bubblePaddingTop, bubblePaddingRight, bubblePaddingBottom2);
        // Drafts use the pending text colour and all other messages use white, matching the bubble
        // background chosen above.
        chatContentView.setTextColor(context.getResources().getColor(
                message.isDraft() ? R.color.pending_text_color : android.R.color.white));

        // Shown only for failed or pending messages; tapping it opens the message through the
        // listener.
        failedIndicator.setVisibility(MessageUtils.isFailedOrPending(message) ? View.VISIBLE : View.GONE);
        failedIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMessageOpened(message);
            }
        });
    }
}
