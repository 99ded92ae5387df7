/*
 * Shows a list of mail threads, one row per thread, each row bound through a MailThreadViewHolder
 * kept in the row's tag. getView inflates and tags a row only when no recycled view is passed in.
 * In both cases it then reads the holder back from the tag and binds the thread at that position.
 */
package com.pelmezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.viewHolder.MailThreadViewHolder;

import java.util.List;

public class MailThreadListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Stored as given; getCount and getItem read it directly.
     */
    private final List<MailThread> mConversationList;
    private final Context mContext;

    public MailThreadListAdapter(Context context, List<MailThread> conversationList) {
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
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // Inflate the layout
            convertView = mInflater.inflate(R.layout.mail_list_item_layout, parent, false);
            MailThreadViewHolder holder = new MailThreadViewHolder(convertView, mContext);

            // Set its tag (very important!)
            convertView.setTag(holder);
        }


        // Find the ViewHolder (which is stored inside the cell view) and
        // bind the mail thread to it.
        MailThreadViewHolder holder = (MailThreadViewHolder) convertView.getTag();
        MailThread mailThread = mConversationList.get(position);
        holder.init(mailThread);

        return convertView;
    }
}
