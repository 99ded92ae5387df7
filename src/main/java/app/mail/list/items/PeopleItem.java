/*
 * A list row for one contact, showing an avatar, short name and email, with a divider that can be
 * shown or hidden. The adapter calls createViewHolder and bindViewHolder, and these only forward
 * to newHolder and bindHolder so subclasses can swap in a holder subclass or add binding steps.
 * The item keeps a reference to the last holder it bound so that a later setShowDivider call can
 * change the divider on screen without a full rebind.
 */
package app.mail.list.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;
import com.pelmezo.android.fullcloud.widget.SpaceDividerView;

import app.mail.list.ContactsAdapter;
import app.mail.model.Contact;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PeopleItem extends AbstractFlexibleItem<PeopleItem.PeopleHolder> {

    public Contact contact;
    /**
     * Set on each bind; stays null until the row has been bound once.
     */
    public PeopleHolder boundHolder;
    public boolean showDivider = true;

    public PeopleItem(Contact contact) {
      this.contact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PeopleItem) {
            PeopleItem item = (PeopleItem) o;
            // Items match when ContactsAdapter gives them the same key; TextUtils.equals also
            // treats two null keys as equal.
            return TextUtils.equals(ContactsAdapter.getKey(this), ContactsAdapter.getKey(item));
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.contact_people_item_layout;
    }

    @Override
    public PeopleHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Goes through newHolder so subclasses that override it get their holder type here too.
        return newHolder(view,adapter);
    }

    public PeopleHolder newHolder(View view, FlexibleAdapter adapter) {
        return new PeopleHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PeopleHolder holder, int position, List payloads) {
        bindHolder(adapter, holder, position, payloads);
    }

    public void bindHolder(FlexibleAdapter adapter, PeopleHolder holder, int position, List payloads) {
        // Stored before binding so setShowDivider can reach the views of the current holder.
        this.boundHolder = holder;
        holder.bindContact(contact);
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        if (boundHolder != null) {
            // Without a bound holder only the flag changes, and the next bind applies it.
            boundHolder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }

    public static class PeopleHolder extends FlexibleViewHolder {
        public ImageViewWithText avatar;
        public TextView nameView;
        public TextView emailView;
        public SpaceDividerView divider;

        public PeopleHolder(View view, FlexibleAdapter adapter) {
            // False means this holder is not a sticky header.
            super(view, adapter, false);
            avatar = (ImageViewWithText) view.findViewById(R.id.people_avatar);
            nameView = (TextView) view.findViewById(R.id.people_name);
            emailView = (TextView) view.findViewById(R.id.people_email);
            divider = (SpaceDividerView) view.findViewById(R.id.divider);
        }

        public void bindContact(Contact contact) {
            // The name line uses the contact's short name, not the full name.
            String fullName = contact.getShortName();
            avatar.bindContact(contact);
            nameView.setText(fullName);
            emailView.setText(contact.mEmail);
        }

    }

}
