/*
 * Caches the views of one conversation list row once, when the row view is created, so binding
 * code reads fields instead of searching the view tree. The cached views are the avatar flip view,
 * reply arrow, title, snippet, count, attachment icon, date, ad label and divider. The root view
 * is kept as a field as well. ItemClickListener and ItemLongClickListener take this holder to read
 * the row's current adapter position when it is tapped.
 */
package app.conversation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.widget.FrescoFlipView;
import com.pelmezo.android.fullcloud.widget.SpaceDividerView;

public class ConversationViewHolder extends RecyclerView.ViewHolder {
	
	public final View rowView;
	public final FrescoFlipView avatar;
	public final ImageView replyArrow;
	public final TextView titleView;
	public final TextView descriptionView;
	public final TextView countView;
	public final ImageView attachmentIcon;
	public final SpaceDividerView dividerView;
	public final TextView dateView;
	public final TextView adView;
	
	public ConversationViewHolder(View rowView, Context context) {
		super(rowView);
		this.rowView = rowView;
		avatar = (FrescoFlipView) rowView.findViewById(R.id.avatar);
		replyArrow = (ImageView) rowView.findViewById(R.id.reply_arrow);
		dateView = (TextView) rowView.findViewById(R.id.conversation_date);
		titleView = (TextView) rowView.findViewById(R.id.conversation_title);
		descriptionView = (TextView) rowView.findViewById(R.id.conversation_description);
		countView = (TextView) rowView.findViewById(R.id.conversation_count);
		attachmentIcon = (ImageView) rowView.findViewById(R.id.attachment_icon);
		ImageView star = (ImageView) rowView.findViewById(R.id.star);
		adView = (TextView) rowView.findViewById(R.id.conversation_ad);
		dividerView = (SpaceDividerView) rowView.findViewById(R.id.divider);
	}
}
