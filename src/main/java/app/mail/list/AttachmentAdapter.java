/*
 * RecyclerView adapter over a list it keeps by reference and reads by position on every bind, so
 * its owner must notify it after adding or removing attachments. Each bind picks the preview by
 * attachment kind and rewires the delete button to the attachment at that position.
 */
package app.mail.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.BitmapURIWorkerTask;

import app.account.callbacks.MessageUtils;
import app.conversation.AttachmentPreviewViewHolder;
import app.conversation.AttachmentSelectListener;
import app.mail.audio.ContactStatus;
import app.mail.list.attachment.AttachmentActionListener;
import app.mail.model.Attachment;
import modules.platform.analytics.common.ChannelUtils;

import java.util.List;

/**
 * The composer's row of attachments waiting to be sent: an image shows itself, any other file its
 * type icon; the delete button hands the attachment to the listener. items is the caller's list.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentPreviewViewHolder> {
    public final Context context;
    public final List<Attachment> items;
    public final AttachmentActionListener listener;

    public AttachmentAdapter(Context context, List<Attachment> items, AttachmentActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AttachmentPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout; viewType is not consulted.
        return new AttachmentPreviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upload_attachment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AttachmentPreviewViewHolder holder, int position) {
        Attachment attachment = items.get(position);
        // MessageUtils.isImageAttachment picks the branch; any other file gets a static icon.
        if (MessageUtils.isImageAttachment(attachment)) {
            // The app's thumbnail loader, as the older version's attachment list used it: sampled
            // to the tile's size, decoded off the main thread.
            ViewGroup.LayoutParams size = holder.attachmentImage.getLayoutParams();
            new BitmapURIWorkerTask(holder.attachmentImage, context, attachment.mUri, size.width, size.height)
                    .execute();
        } else {
            // The icon is chosen by content type, with ContactStatus.EXISTS always passed as the
            // second argument.
            holder.attachmentImage.setImageResource(
                    ChannelUtils.getAttachmentIconRes(attachment.getContentType(), ContactStatus.EXISTS));
        }
        // A new listener is set on every bind; without it a recycled holder would delete the
        // attachment it showed before.
        holder.deleteButton.setOnClickListener(new AttachmentSelectListener(holder, listener, attachment));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
