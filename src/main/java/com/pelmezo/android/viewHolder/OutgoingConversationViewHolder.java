/*
 * Extends the pending-message row with a send-time label and a tappable chat bubble, then lets the
 * base class fill in the body and attachments. init turns the message date from seconds into
 * milliseconds and formats it. It then wires the bubble so a tap reports this row's position and
 * the full message list to the listener given at construction.
 */
package com.pelmezo.android.viewHolder;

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

    private final ConversationFragment.OnMessageClickedListener mListener;
    private TextView mSendTime;
    private LinearLayout mChatBubble;

    public OutgoingConversationViewHolder(View view, int mParentListViewWidth,
                                          ConversationFragment.OnMessageClickedListener listener) {
        super(view, mParentListViewWidth);
        mSendTime = (TextView) view.findViewById(R.id.items_pending);
        mChatBubble = (LinearLayout) view.findViewById(R.id.linearlayout_chatbubble);
        this.mListener = listener;
    }

    public void init(final Message message, final int position, final List<Message> messageList) {
        // The value is scaled from seconds to milliseconds. Because the cast to long comes before
        // the multiply, 1,700,000,000 s becomes 1,700,000,000,000 ms without wrapping.
        long timestamp = (long) message.getDate() * 1000;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        mSendTime.setText(Util.getDateString(calendar.getTime()));

        mChatBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, a bubble tap does nothing.
                if (null != mListener) {
                    mListener.onMessageClicked(position, messageList);
                }
            }
        });

        // Runs last, after the time and click handler are set, so the base class rebuilds the body
        // text and attachment views.
        super.init(message);
    }
}
