/*
 * Feeds a list of messages into an Android list view, picking one of three row kinds per message:
 * incoming, sent, or sent but still pending. getItemViewType classifies each message, and getView
 * uses that class both to inflate a fresh row with its matching holder and to reuse a recycled
 * row. A recycled row's tag already holds a holder of the same kind, because the list view only
 * hands back rows of the same view type. The list is stored as given, not copied, so getCount and
 * getView read its current contents.
 */
package com.pelmezo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.android.ConversationFragment;
import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.viewHolder.IncomingConversationViewHolder;
import com.pelmezo.android.viewHolder.OutgoingConversationViewHolder;
import com.pelmezo.android.viewHolder.PendingConversationViewHolder;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    /**
     * View-type codes; they must stay within 0 to getViewTypeCount() - 1, because the list view
     * uses them to index its pools of recycled rows.
     */
    private static final int IN_MSG = 0;
    private static final int TO_MSG = 1;
    private static final int TO_MSG_PENDING = 2;

    private final LayoutInflater mInflater;
    private List<Message> mMessages;
    private final ConversationFragment.OnMessageClickedListener mLisenter;

    public ConversationAdapter(Context context, List<Message> msgList, ConversationFragment.OnMessageClickedListener listener) {
        mMessages = msgList;
        mLisenter = listener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mMessages.get(position);
        // Incoming takes precedence: an incoming message is IN_MSG whatever its pending flag, and
        // only outgoing messages are split into TO_MSG_PENDING and TO_MSG.
        return message.isComing() ? IN_MSG : (message.isPending() ? TO_MSG_PENDING : TO_MSG);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes getItemViewType can return, here three.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = (Message) getItem(position);
        int curType = getItemViewType(position);
        View view;

        if (curType == IN_MSG){
            IncomingConversationViewHolder holder;
            if (convertView == null){
                view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                // The new holder gets the parent's current width and the click listener; incoming
                // and sent holders receive the listener, the pending holder does not.
                holder = new IncomingConversationViewHolder(view, parent.getWidth(), mLisenter);
                view.setTag(holder);
            }else{
                view = convertView;
                // The cast holds because a recycled view of this type was tagged with this holder
                // class in the branch above.
                holder = (IncomingConversationViewHolder) view.getTag();
            }
            // The holder is rebound on every call, fresh or recycled, with the message, its
            // position and the full list.
            holder.init(msg, position, mMessages);
        }else if (curType == TO_MSG) {
            OutgoingConversationViewHolder holder;
            if (convertView == null){
                view = mInflater.inflate(R.layout.composer_layout, null);
                holder = new OutgoingConversationViewHolder(view, parent.getWidth(), mLisenter);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (OutgoingConversationViewHolder) view.getTag();
            }
            holder.init(msg, position, mMessages);
        }else if (curType == TO_MSG_PENDING) {
            PendingConversationViewHolder holder;
            if (convertView == null){
                view = mInflater.inflate(R.layout.network_error_view, null);
                holder = new PendingConversationViewHolder(view, parent.getWidth());
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (PendingConversationViewHolder) view.getTag();
            }
            holder.init(msg);
        } else {
            // Reached only if getItemViewType returns a code other than the three above.
            throw new IllegalArgumentException("View type is not defined");
        }
        return view;
    }
}
