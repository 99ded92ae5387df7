/*
 * Binds a sent message to a conversation row. It adds a send time and a bubble click listener,
 * then lets PendingConversationViewHolder fill the body and attachments.
 */
package com.pelmezo.android.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.android.ConversationFragment;
import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.library.Util;

import java.util.Calendar;
import java.util.List;

public class OutgoingConversationViewHolder extends PendingConversationViewHolder {
    private TextView mSendTime;
    private LinearLayout mChatBubble;
    private final ConversationFragment.OnMessageClickedListener mListener;

    public OutgoingConversationViewHolder(View view, int parentListViewWidth, ConversationFragment.OnMessageClickedListener listener) {
        super(view, parentListViewWidth);
        mSendTime = (TextView) view.findViewById(R.id.send_time);
        mChatBubble = (LinearLayout) view.findViewById(R.id.chat_bubble);
        mListener = listener;
    }

    public void init(final Message message, final int position, final List<Message> messageList) {
        long timeStamp = message.getDate() * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        mSendTime.setText(Util.getDateString(calendar.getTime()));

        mChatBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    mListener.onMessageClicked(position, messageList);
                }
            }
        });

        // The time and listener are set first, then the superclass fills the body and rebuilds the
        // attachment containers.
        super.init(message);
    }

}
