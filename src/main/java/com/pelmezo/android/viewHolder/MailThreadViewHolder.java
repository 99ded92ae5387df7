/*
 * Binds one mail thread to a list row. The constructor looks up the avatar, name, date, title,
 * snippet, count and attachment views once, and init fills them from a MailThread. The sender
 * name, avatar and attachment icon all come from the thread's last message. The attachment icon is
 * shown only when that message carries at least one file. Read state is applied before the text is
 * set, and it styles name, date, title and snippet together. The Context passed in is used only to
 * resolve colors.
 */
package com.pelmezo.android.viewHolder;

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
    /**
     * Read only by updateReadState, to look up the primary_text and secondary_text colors.
     */
    private final Context mContext;

    public MailThreadViewHolder(View view, Context context) {
        mImageViewWithText = (ImageViewWithText) view.findViewById(R.id.avatar);
        mNameView = (TextView) view.findViewById(R.id.name);
        mDateView = (TextView) view.findViewById(R.id.date);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mDescriptionView = (TextView) view.findViewById(R.id.description);
        mCountView = (TextView) view.findViewById(R.id.count);
        mAttachmentView = (ImageView) view.findViewById(R.id.attachment);
        mContext = context;
    }

    /**
     * Can be called again on a recycled row, because every thread-dependent visibility and style
     * is set in both branches. Nothing from the previously bound thread survives. Requires a
     * non-null last message and sender, since both are dereferenced without a check.
     */
    public void init(MailThread mailThread) {
        Participant lastMessageFrom = mailThread.getLastMessage().getFrom();
        mNameView.setText(lastMessageFrom.getDescriptionName());
        mImageViewWithText.initAvatar(lastMessageFrom.getDescriptionName());
        if (mailThread.getLastMessage().getFiles().size() > 0) {
            mAttachmentView.setVisibility(View.VISIBLE);
        } else {
            mAttachmentView.setVisibility(View.GONE);
        }

        updateReadState(mailThread);
        mDateView.setText(mailThread.getShortDateString());
        String subject = mailThread.getSubject();
        // A null or empty subject shows a placeholder title instead of a blank line.
        if (TextUtils.isEmpty(subject)) {
            mTitleView.setText("(no subject)");
        } else {
            mTitleView.setText(subject);
        }
        mDescriptionView.setText(mailThread.getSnippet());
        // The count badge appears only for threads of two or more messages; a count of 1, or 0,
        // hides it. For example, 3 messages shows the text "3".
        if (mailThread.getMessagesCount() <= 1) {
            mCountView.setVisibility(View.GONE);
        } else {
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.valueOf(mailThread.getMessagesCount()));
        }
    }

    /**
     * Unread threads get bold text in secondary_text and read threads get normal text in
     * primary_text. Both branches restyle all four text views, so a reused row never keeps the
     * other state's look. A null typeface with a style makes the view use the default typeface in
     * that style.
     */
    private void updateReadState(MailThread mailThread) {
        if (mailThread.getUnRead()) {
            mNameView.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            mNameView.setTypeface(null, Typeface.BOLD);
            mDateView.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            mDateView.setTypeface(null, Typeface.BOLD);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            mTitleView.setTypeface(null, Typeface.BOLD);
            mDescriptionView.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            mDescriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            mNameView.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            mNameView.setTypeface(null, Typeface.NORMAL);
            mDateView.setTextColor(mContext.getResources().getColor(
                    R.color.primary_text));
            mDateView.setTypeface(null, Typeface.NORMAL);
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            mTitleView.setTypeface(null, Typeface.NORMAL);
            mDescriptionView.setTextColor(mContext.getResources().getColor(R.color.primary_text));
            mDescriptionView.setTypeface(null, Typeface.NORMAL);
        }
    }
}
