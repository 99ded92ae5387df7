/*
 * Holds the type label, title and delete button of one attachment row. They are found once when
 * the row view is created, so binding code sets them without further view lookups.
 */
package app.conversation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;

public class AttachmentViewHolder extends RecyclerView.ViewHolder {
	
	public ImageView deleteButton;
	public TextView typeView;
	public TextView titleView;
	
	public AttachmentViewHolder(View rowView) {
		super(rowView);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.attachment_image);
		typeView = (TextView) rowView.findViewById(R.id.attachment_type);
		titleView = (TextView) rowView.findViewById(R.id.attachment_title);
		deleteButton = (ImageView) rowView.findViewById(R.id.attachment_delete_upload);
	}
}
