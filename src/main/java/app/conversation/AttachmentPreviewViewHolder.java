/*
 * Holds the image and delete button of one attachment preview row in a RecyclerView, looked up
 * once when the row view is created.
 */
package app.conversation;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;

public class AttachmentPreviewViewHolder extends RecyclerView.ViewHolder {
	
	public ImageView attachmentImage;
	public ImageView deleteButton;
	
	public AttachmentPreviewViewHolder(View rowView) {
		super(rowView);
		attachmentImage = (ImageView) rowView.findViewById(R.id.attachment_image);
		deleteButton = (ImageView) rowView.findViewById(R.id.attachment_delete_upload);
	}
}
