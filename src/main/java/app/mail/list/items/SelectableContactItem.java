/*
 * A contact row with a checkbox for picking recipients, reporting each user change to a
 * SelectionListener. The holder extends PeopleHolder, so the avatar, name and email come from the
 * shared binding, and it adds the checkbox and a status label for recipients that are already
 * invited. The listener is given to the holder when it is created, and the holder's owner is reset
 * on every bind so callbacks name the item currently shown in that recycled view. The checkbox is
 * disabled while binding sets its state, and the listener ignores changes made while it is
 * disabled.
 */
package app.mail.list.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmezo.android.R;

import app.mail.list.ContactsAdapter;
import app.mail.model.SelectableRecipient;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class SelectableContactItem extends AbstractFlexibleItem<SelectableContactItem.SelectableContactHolder> {
    public SelectableRecipient contact;
    public SelectionListener listener;

    /**
     * Last holder this item was bound to, used by setSelectable to update the view directly; null
     * before the first bind.
     */
    public SelectableContactHolder boundHolder;
    /**
     * Despite its name, this flag only decides whether the divider is visible, both on bind and in
     * setSelectable.
     */
    public boolean selectable =true;



    public SelectableContactItem(SelectableRecipient contact, SelectionListener listener) {
        super();
        this.contact = contact;
        this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectableContactItem) {
            SelectableContactItem item = (SelectableContactItem) o;
            return TextUtils.equals(ContactsAdapter.getKey(this), ContactsAdapter.getKey(item));
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.selectable_contact_people_item_layout;
    }

    @Override
    public SelectableContactHolder createViewHolder(View view, FlexibleAdapter adapter) {
        SelectableContactHolder holder = new SelectableContactHolder(view, adapter, listener);
        return holder;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SelectableContactHolder holder, int position, List payloads) {
        this.boundHolder = holder;
        // Holders are recycled between items, so owner must point at this item before any checkbox
        // change can be reported.
        holder.owner = this;
        holder.bindContact(contact);
        holder.divider.setVisibility(selectable ? View.VISIBLE : View.GONE);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (boundHolder != null) {
            boundHolder.divider.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
    }

    public static class SelectableContactHolder extends PeopleItem.PeopleHolder {
        public CheckBox checkBox;
        public TextView statusView;
        public SelectableContactItem owner;

        public SelectableContactHolder(View view, FlexibleAdapter adapter, final SelectionListener listener) {
            super(view, adapter);
            checkBox = (CheckBox) view.findViewById(R.id.check_button);
            statusView = (TextView) view.findViewById(R.id.tv_status);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // changes made while binding run with the box disabled and are not reported
                    if (listener != null && owner != null && checkBox.isEnabled()) {
                        listener.onSelectionChanged(owner, isChecked);
                    }
                }
            });
        }

        public void bindContact(SelectableRecipient recipient) {
            super.bindContact(recipient);
            // Setting the box only when it differs avoids a needless change event. Disabling it
            // around setChecked makes the listener skip the event, so a rebind is never reported
            // as a user selection.
            if (checkBox.isChecked() != recipient.selected) {
                checkBox.setEnabled(false);
                checkBox.setChecked(recipient.selected);
                checkBox.setEnabled(true);
            }
            // Invited recipients get a status label instead of a checkbox, so they cannot be
            // selected again.
            checkBox.setVisibility(recipient.invited ? View.GONE : View.VISIBLE);
            statusView.setVisibility(recipient.invited ? View.VISIBLE : View.GONE);
            if (recipient.invited) {
                // The status reads "accepted" once the invitation is accepted, otherwise
                // "invited".
                if (!recipient.accepted) {
                    statusView.setText(R.string.invited);
                } else {
                    statusView.setText(R.string.accepted);
                }
            }
        }
    }


    public interface SelectionListener {
        public void onSelectionChanged(SelectableContactItem view, boolean checked);
    }

}
