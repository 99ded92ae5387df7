/*
 * A section header row for a contact list in a FlexibleAdapter list. It shows a label on a plain
 * background, and its nested holder finds the header TextView in the inflated layout. The adapter
 * calls createViewHolder once per recycled view and then bindViewHolder each time the row is
 * shown, which copies label and backgroundColor into that TextView.
 */
package app.mail.list.items;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;

import eu.davidea.viewholders.FlexibleViewHolder;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class ContactHeaderItem extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<ContactHeaderItem.ContactHeaderHolder> {
    /**
     * Text shown in the header; it starts equal to key and can be changed later without affecting
     * equality.
     */
    public String label;
    public String key;
    public int backgroundColor = Color.WHITE;

    public ContactHeaderItem(String key) {
        super();
        this.key = key;
        this.label = key;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ContactHeaderItem) {
            ContactHeaderItem inItem = (ContactHeaderItem) inObject;
            // Two headers match only by key, so a renamed label still counts as the same section.
            return this.key.equals(inItem.key);
        }
        return false;
    }

    @Override
    public ContactHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ContactHeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ContactHeaderHolder holder, int position, List list) {
        holder.headerText.setText(label);
        holder.headerText.setBackgroundColor(backgroundColor);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.contact_header;
    }

    public static class ContactHeaderHolder extends FlexibleViewHolder {

        public TextView headerText;

        public ContactHeaderHolder(View view, FlexibleAdapter adapter) {
            // Passing true marks this holder as a sticky header for FlexibleAdapter.
            super(view, adapter, true);
            headerText = (TextView) view.findViewById(R.id.contact_header);
        }
    }

}
