/*
 * Binds a message's body and attachments to a conversation row, and is the base that
 * OutgoingConversationViewHolder extends. The constructor caches the views, and init sets the body
 * text and rebuilds the image and download areas on every call. Image files become inline
 * thumbnails, while other non-text files become rows that queue an authorized DownloadManager
 * download when tapped.
 */
package com.pelmezo.android.viewHolders;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;

import java.util.Calendar;

public class PendingConversationViewHolder {
    private TextView mContent;
    private LinearLayout mImagesLinearLayout;
    private LinearLayout mAttachmentsLinearLayout;

    private Context mContext;
    private int mParentListViewWidth;


    /**
     * Looks up only the body and the two attachment containers; the subclass finds its own time
     * and bubble views.
     */
    public PendingConversationViewHolder(View view, int parentListViewWidth) {
        mContent = (TextView) view.findViewById(R.id.chat_content);
        mImagesLinearLayout = (LinearLayout) view.findViewById(R.id.images_linear_layout);
        mAttachmentsLinearLayout = (LinearLayout) view.findViewById(R.id.attachments_linear_layout);
        mContext = view.getContext();
        mParentListViewWidth = parentListViewWidth;
    }

    public void init(Message message) {
        long timeStamp = message.getDate() * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);

        //----- Then we extract the message body to print it in the ListView--

        mContent.setText(message.getVisibleBody());
        // Clears the drawables on all four sides, since getContent lets outside code set drawables
        // on this view that would otherwise persist across rebinds.
        mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        initAttachments(message);

    }


    /**
     * Exposes the body view itself, so callers can restyle it directly.
     */
    public TextView getContent() {
        return mContent;
    }

    /**
     * Empties both containers before walking the files, so rebinding never duplicates views. Files
     * of type text/plain or text/html are skipped.
     */
    private void initAttachments(Message message) {
        mImagesLinearLayout.removeAllViews();
        mAttachmentsLinearLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final MailFile mailFile : message.getFiles()) {
            String contentType = mailFile.getContentType();
            if(contentType.equals("text/plain") || contentType.equals("text/html")) {
                continue;
            }

            if (contentType.startsWith("image/")) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(android.R.drawable.gallery_thumb);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setPadding(0, 2, 0, 2);
                Util.loadImage(imageView, mailFile, mParentListViewWidth);
                mImagesLinearLayout.addView(imageView);
            } else {

                // Unlike the incoming rows, this leaves the layout's own icon, shows the file name
                // without an underline and shows the size without parentheses.
                View attachmentItemView = inflater.inflate(R.layout.mail_attachment_item, null);

                TextView mAttachmentTitle = (TextView) attachmentItemView.findViewById(R.id.attachment_title);
                mAttachmentTitle.setText(mailFile.getFileName());

                TextView mAttachmentSize = (TextView) attachmentItemView.findViewById(R.id.attachment_size);
                mAttachmentSize.setText(mailFile.getSizeKBString());

                // The Authorization value is read from Session when tapped. The download shows a
                // notification on completion.
                attachmentItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mailFile.getDownloadUrl()));
                        request.addRequestHeader("Authorization", Session.getInstance().getBasicAuthAccessToken());
                        request.setTitle(mailFile.getFileName());
                        request.setMimeType(mailFile.getContentType());
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        downloadManager.enqueue(request);
                    }
                });



                mAttachmentsLinearLayout.addView(attachmentItemView);
            }
        }
    }
}
