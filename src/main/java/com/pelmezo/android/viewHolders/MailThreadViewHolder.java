/*
 * Binds one mail thread to a row of the thread list. Sender name, avatar and the attachment icon
 * come from the thread's last message. Subject, snippet, short date and message count come from
 * the thread itself. updateReadState restyles the four text views on each bind.
 */
package com.pelmezo.android.viewHolders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.datastructure.Participant;
import com.pelmezo.android.ui.ImageViewWithText;

public class MailThreadViewHolder {
    private final ImageViewWithText mImageViewWithText;
    private final TextView mNameView;
    private final TextView mDateView;
    private final TextView mTitleView;
    private final TextView mDescriptionView;
    private final TextView mCountView;
    private final ImageView mAttachmentView;
    private final Context mContext;

    public MailThreadViewHolder(View view, Context context) {
        mImageViewWithText = (ImageViewWithText) view.findViewById(R.id.conversation_avatar);
        mNameView = (TextView) view.findViewById(R.id.conversation_name);
        mDateView = (TextView) view.findViewById(R.id.conversation_date);
        mTitleView = (TextView) view.findViewById(R.id.conversation_title);
        mDescriptionView = (TextView) view.findViewById(R.id.conversation_description);
        mCountView = (TextView) view.findViewById(R.id.conversation_count);
        mAttachmentView = (ImageView) view.findViewById(R.id.attachment_icon);
        mContext = context;
    }

    public void init(MailThread mailThread) {
        // The name and avatar shown are those of the last message's sender, not the thread
        // starter's.
        Participant senderParticipant = mailThread.getLastMessage().getFrom();
        mNameView.setText(senderParticipant.getDescriptionName());
        mImageViewWithText.initAvatar(senderParticipant.getDescriptionName());
        // Any file on the last message counts, including text parts, and earlier messages in the
        // thread are not checked.
        if (mailThread.getLastMessage().getFiles().size() > 0) {
            mAttachmentView.setVisibility(View.VISIBLE);
        } else {
            mAttachmentView.setVisibility(View.GONE);
        }
        updateReadState(mailThread);
        mDateView.setText(mailThread.getShortDateString());

        String subjectString = mailThread.getSubject();
        // TextUtils.isEmpty is true for both null and "", so either one shows "(no subject)".
        if (TextUtils.isEmpty(subjectString)) {
            mTitleView.setText("(no subject)");
        } else {
            mTitleView.setText(subjectString);
        }
        mDescriptionView.setText(mailThread.getSnippet());

        // The count appears only for two or more messages: 3 shows "3", while 1 or 0 hides the
        // view.
        if(mailThread.getMessagesCount() <= 1) {
            mCountView.setVisibility(View.GONE);
        }else{
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.valueOf(mailThread.getMessagesCount()));
        }
    }

    /**
     * Both branches set the colour and weight of all four views, so a recycled row never keeps the
     * previous thread's bold or unread colour. Passing a null typeface with a style makes Android
     * use the default family in that style.
     */
    private void updateReadState(MailThread mailThread) {

        if (mailThread.getUnRead()) {
            mNameView.setTextColor(mContext.getResources().getColor(R.color.unread_email_text_color));
            mNameView.setTypeface(null, Typeface.BOLD);
            mDateView.setTextColor(mContext.getResources().getColor(R.color.unread_email_text_color));
            mDateView.setTypeface(null, Typeface.BOLD);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.unread_email_text_color));
            mTitleView.setTypeface(null, Typeface.BOLD);
            mDescriptionView.setTextColor(mContext.getResources().getColor(R.color.unread_email_text_color));
            mDescriptionView.setTypeface(null, Typeface.BOLD);

        } else {
            mNameView.setTextColor(mContext.getResources().getColor(R.color.read_email_text_color));
            mNameView.setTypeface(null, Typeface.NORMAL);
            mDateView.setTextColor(mContext.getResources().getColor(R.color.read_email_text_color));
            mDateView.setTypeface(null, Typeface.NORMAL);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.read_email_text_color));
            mTitleView.setTypeface(null, Typeface.NORMAL);
            mDescriptionView.setTextColor(mContext.getResources().getColor(R.color.read_email_text_color));
            mDescriptionView.setTypeface(null, Typeface.NORMAL);

        }
    }


}
