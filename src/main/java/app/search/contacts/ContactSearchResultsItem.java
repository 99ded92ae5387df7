/*
 * A single FlexibleAdapter row that shows matched contacts in a nested horizontal RecyclerView.
 * ContactListHolder creates one ContactAdapter over the holder's own contacts list. Each bind
 * copies the item's contacts into that list, gives the item's click handler to the adapter and
 * refreshes it. The nested adapter builds an avatar-and-name cell for each contact and attaches a
 * ContactClickListener that reads the handler when tapped.
 */
package app.search.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.ui.ImageViewWithText;

import app.mail.model.Contact;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchResultsItem extends AbstractFlexibleItem {
    public List<Contact> contacts;
    /**
     * May be null, in which case taps on contacts do nothing.
     */
    public ContactClickHandler listener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        return new ContactListHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int i, List list) {
        ContactListHolder holder = (ContactListHolder) viewHolder;
        List<Contact> contacts = this.contacts;

        // The holder's list is the same object the nested adapter holds, so it must be cleared and
        // refilled in place. Assigning a new list to holder.contacts would leave the adapter
        // showing the old one.
        holder.contacts.clear();
        if (contacts != null) {
            holder.contacts.addAll(contacts);
        }
        ContactClickHandler listener = this.listener;
        ContactSearchResultsItem.ContactAdapter adapter = 
                (ContactSearchResultsItem.ContactAdapter) holder.recyclerView.getAdapter();
        adapter.listener = listener;
        // A full refresh, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.search_result_contacts;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false even when compared with itself, so no item of this type compares equal to
        // any object.
        return false;
    }

    /**
     * Has no methods; ContactClickListener casts any non-null handler to SearchContactListener, so
     * other implementations fail on tap.
     */
    public interface ContactClickHandler {
    }

    public class ContactAdapter extends RecyclerView.Adapter {
        public final List<Contact> contacts;
        public final LayoutInflater inflater;
        public ContactClickHandler listener;

        public ContactAdapter(Context ctx, List<Contact> objects) {
            // Keeps the caller's list by reference, so changes made to it in place show up after a
            // notify; getItemCount treats a null list as empty.
            contacts = objects;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getItemCount() {
            return contacts != null ? contacts.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ContactViewHolder(inflater
                    .inflate(R.layout.search_result_contact_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ContactViewHolder holder = (ContactViewHolder) viewHolder;
            Contact contact = contacts.get(position);
            holder.avatar.bindContact(contact);
            holder.nameView.setText(contact.getShortName());
            // Each bind sets a new listener on the recycled cell, so a tap always targets the
            // contact the cell is showing now.
            holder.itemView.setOnClickListener(new ContactClickListener(this, contact));

        }
    }

    public class ContactListHolder extends FlexibleViewHolder {
        public RecyclerView recyclerView;
        public List<Contact> contacts = new ArrayList<>();

        public ContactListHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, false);
            recyclerView = view.findViewById(R.id.contact_list);
            // Scrolls horizontally, not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ContactAdapter contactAdapter = new ContactAdapter(view.getContext(), contacts);
            recyclerView.setAdapter(contactAdapter);
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageViewWithText avatar;
        public TextView nameView;

        public ContactViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.people_avatar);
            nameView = view.findViewById(R.id.people_name);
        }
    }
}
