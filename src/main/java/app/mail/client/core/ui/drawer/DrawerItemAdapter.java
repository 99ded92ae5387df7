/*
 * Builds the drawer's fixed rows once, in the constructor, from Session's registered users and
 * string resources, and shows each DrawerItem's name in a stock single-line activated row. The
 * items list is public and mutable; a caller that appends to it must call notifyDataSetChanged
 * before the list shows the new rows.
 */
package app.mail.client.core.ui.drawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.fragment.drawer.MainNavigationDrawerFragment;
import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.UserProfile2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the main drawer: one per registered account (in Session order, so a row's position is
 * the account's position), "add an account", the inbox, archive and trash, then the labels that
 * the drawer fragment adds.
 */
public class DrawerItemAdapter extends BaseAdapter {
    public final MainNavigationDrawerFragment fragment;
    public final Activity activity;
    public final List<DrawerItem> items = new ArrayList<>();

    public DrawerItemAdapter(MainNavigationDrawerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
        // Accounts come first, so with two accounts, positions 0 and 1 are accounts, 2 is add an
        // account, 3 inbox, 4 archive and 5 trash.
        for (UserProfile2 user : Session.getInstance().getRegisteredUserList()) {
            items.add(new DrawerItem(user.mAccount.mEmailAddress, DrawerItem.TYPE_ACCOUNT));
        }
        items.add(new DrawerItem(activity.getString(R.string.add_an_account), DrawerItem.TYPE_ADD_ACCOUNT));
        // Unlike the other fixed rows, the inbox name is a literal rather than a string resource.
        items.add(new DrawerItem("Inbox", DrawerItem.TYPE_INBOX));
        items.add(new DrawerItem(activity.getString(R.string.archive), DrawerItem.TYPE_ARCHIVE));
        items.add(new DrawerItem(activity.getString(R.string.trash), DrawerItem.TYPE_TRASH));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a click handler can map one back through getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The activated layout highlights the checked row when the list uses a choice mode.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).name);
        return convertView;
    }
}
