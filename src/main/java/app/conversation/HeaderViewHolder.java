/*
 * Holds the text and divider of a section header row, found once when the row view is created.
 */
package app.conversation;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
	
	public TextView headerText;
	public View headerDivider;
	
	public HeaderViewHolder(View rowView) {
		super(rowView);
		headerText = (TextView) rowView.findViewById(R.id.header);
		headerDivider = rowView.findViewById(R.id.header_divider);
	}
}
