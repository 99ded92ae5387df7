/*
 * Holds the date, title, description and count text views of a conversation list row, looked up
 * once by id. It also keeps a context that the caller passes in rather than one taken from the
 * row.
 */
package app.conversation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;

/**
 * A plain holder object, not a RecyclerView.ViewHolder.
 */
public class ConversationViewHolder2 {
    public final TextView dateView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView countView;
    public final Context context;

    public ConversationViewHolder2(View itemView, Context context) {
        this.dateView = (TextView) itemView.findViewById(R.id.conversation_date);
        this.titleView = (TextView) itemView.findViewById(R.id.conversation_title);
        this.descriptionView = (TextView) itemView.findViewById(R.id.conversation_description);
        this.countView = (TextView) itemView.findViewById(R.id.conversation_count);

        this.context = context;
    }
}
