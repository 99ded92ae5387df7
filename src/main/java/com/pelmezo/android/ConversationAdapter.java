/*
 * Backs a conversation ListView, picking one of three row layouts per message: incoming, sent
 * outgoing, or pending outgoing. The message list is held by reference, so the owning fragment
 * edits that list and calls notifyDataSetChanged. Each row stores its view holder as the view tag
 * so recycled rows skip inflation. Incoming and outgoing holders also get the click listener, the
 * position and the full list; pending holders get only the message.
 */
package com.pelmezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.viewHolders.IncomingConversationViewHolder;
import com.pelmezo.android.viewHolders.OutgoingConversationViewHolder;
import com.pelmezo.android.viewHolders.PendingConversationViewHolder;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private List<Message> mMessages;
    private final LayoutInflater mInflater;
    /**
     * Passed to incoming and outgoing row holders only; pending rows are built without it.
     */
    private final ConversationFragment.OnMessageClickedListener mLisenter;
    /**
     * View type values must lie from 0 to getViewTypeCount() minus 1, which BaseAdapter requires;
     * adding a type means raising the count of 3.
     */
    private static final int IN_MSG = 0;
    private static final int TO_MSG = 1;
    private static final int TO_MSG_PENDING = 2;

    public ConversationAdapter(Context ctx, List<Message> messages, ConversationFragment.OnMessageClickedListener listener) {
        mMessages = messages;
        mLisenter = listener;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int i) {
        return mMessages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when messages are inserted before a row.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        Message msg = mMessages.get(position);
        // Incoming is checked first, so a message flagged both incoming and pending is drawn as
        // incoming; outgoing messages split on the pending flag.
        return msg.isComing() ? IN_MSG : (msg.isPending() ? TO_MSG_PENDING : TO_MSG);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Message msg = (Message)getItem(position);
        // ListView hands back a recycled view only of the same view type, so the tag cast in each
        // branch matches the holder created for that layout.
        if(getItemViewType(position) == IN_MSG){
            IncomingConversationViewHolder incomingConversationViewHolder;
            if(view == null){
                view = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                // The holder is given the list's width at the time the row is first created.
                incomingConversationViewHolder = new IncomingConversationViewHolder(view, viewGroup.getWidth(), mLisenter);
                view.setTag(incomingConversationViewHolder);
            }
            else {
                incomingConversationViewHolder = (IncomingConversationViewHolder) view.getTag();
            }
            incomingConversationViewHolder.init(msg, position, mMessages);
        }
        else if (getItemViewType(position) == TO_MSG) {
            OutgoingConversationViewHolder outgoingConversationViewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                outgoingConversationViewHolder = new OutgoingConversationViewHolder(view, viewGroup.getWidth(), mLisenter);
                view.setTag(outgoingConversationViewHolder);
            } else {
                outgoingConversationViewHolder = (OutgoingConversationViewHolder) view.getTag();
            }

            outgoingConversationViewHolder.init(msg, position, mMessages);

        } else if(getItemViewType(position) == TO_MSG_PENDING){
            PendingConversationViewHolder pendingConversationViewHolder;
            if(view == null){
                view = mInflater.inflate(R.layout.pending_msg_text_right, null);
                pendingConversationViewHolder = new PendingConversationViewHolder(view, viewGroup.getWidth());
                view.setTag(pendingConversationViewHolder);
            }
            else{
                pendingConversationViewHolder = (PendingConversationViewHolder) view.getTag();
            }
            pendingConversationViewHolder.init(msg);
        }
        else{
            // Cannot be reached while getItemViewType returns only the three values handled above.
            throw new IllegalArgumentException("View type is not defined");
        }
        return view;
    }
}
