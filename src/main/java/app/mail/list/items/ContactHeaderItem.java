package app.mail.list.items;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;

import j.a.b.f_2;

import java.util.List;

/**
 * Header row for the contact list, keyed by a string that also serves as the initial label.
 */
public class ContactHeaderItem extends j.a.b.o.b<ContactHeaderItem.ContactHeaderHolder> {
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
        // Identity is the key alone, so two headers with the same key but different labels or
        // colours count as equal. A null key throws here.
        if (inObject instanceof ContactHeaderItem) {
            ContactHeaderItem inItem = (ContactHeaderItem) inObject;
            return this.key.equals(inItem.key);
        }
        return false;
    }

    @Override
    public ContactHeaderHolder a(View view, f_2 adapter) {
        return new ContactHeaderHolder(view, adapter);
    }

    @Override
    public void a(f_2 adapter, ContactHeaderHolder holder, int position, List list) {
        holder.headerText.setText(label);
        // Colour is reapplied on every bind because recycled header views keep whatever colour
        // they last showed.
        holder.headerText.setBackgroundColor(backgroundColor);
    }

    @Override
    public int c() {
        return R.layout.contact_header;
    }

    public static class ContactHeaderHolder extends j.a.c.b {

        public TextView headerText;

        public ContactHeaderHolder(View view, f_2 adapter) {
            // The third argument is true here and in the date header, but false for the people,
            // progress and thread rows.
            super(view, adapter, true);
            headerText = (TextView) view.findViewById(R.id.contact_header);
        }
    }

}
