/*
 * Shows a list of MailThread items in a ListView, one inflated row per thread. Each new row gets a
 * MailThreadViewHolder built with the context and stored in the row's tag, and every getView call,
 * new or recycled row, rebinds that holder to the thread at the given position.
 */
package com.pelmezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.viewHolders.MailThreadViewHolder;

import java.util.List;

public class MailThreadListAdapter extends BaseAdapter {

    private final List<MailThread> mConversationList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public MailThreadListAdapter(Context context, List<MailThread> conversationList) {
        // The caller's list is kept by reference, so later changes to it show through getCount and
        // getView once the list redraws.
        mConversationList = conversationList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mConversationList.size();
    }

    @Override
    public MailThread getItem(int position) {
        return mConversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false lets the layout's root attributes
            // become valid list layout params without adding the row to the list.
            convertView = mInflater.inflate(R.layout.mail_thread_list_item_layout, parent, false);
            MailThreadViewHolder holder = new MailThreadViewHolder(convertView, mContext);
            convertView.setTag(holder);
        }

        // The holder is read back from the tag for both new and recycled rows, so binding happens
        // in one place.
        MailThreadViewHolder holder = (MailThreadViewHolder) convertView.getTag();
        MailThread conversation = mConversationList.get(position);
        holder.init(conversation);

        return convertView;
    }
}
