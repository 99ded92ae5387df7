/*
 * Section header row in search results. Its title comes from an integer type: 0 shows "Contact", 1
 * shows "Mail", and any other value shows an empty title. Two headers compare equal when their
 * types match.
 */
package app.search.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class HeaderItem extends AbstractHeaderItem {

    /**
     * Chooses both the title text and equality with other headers.
     */
    public final int type;

    public HeaderItem(int type) {
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        return new HeaderViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        String title = "";
        // HeaderItem(1) shows "Mail"; HeaderItem(2) matches no case, so the title stays "".
        switch (type) {
            case 0:
                title = "Contact";
                break;
            case 1:
                title = "Mail";
                break;
        }
        holder.title.setText(title);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_header;
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends only on type, so two separate headers built with the same type are
        // equal, and any non-HeaderItem or null gives false.
        if (object instanceof HeaderItem) {
            HeaderItem header = (HeaderItem) object;
            return header.type == this.type;
        }
        return false;
    }

    public class HeaderViewHolder extends FlexibleViewHolder {
        public TextView title;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            title = view.findViewById(R.id.contact_header);
        }
    }
}
