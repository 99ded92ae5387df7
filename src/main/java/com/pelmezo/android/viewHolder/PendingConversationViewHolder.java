/*
 * Renders a message body and its attachments into a chat row. init sets the visible body text,
 * clears any compound drawables on it, then rebuilds the attachment area. Image attachments become
 * ImageViews in one container, loaded through Util.loadImage with the parent list width. Other
 * non-text files become inflated rows that start a DownloadManager download when tapped.
 * Plain-text and HTML parts are skipped, since the body already shows the message text.
 */
package com.pelmezo.android.viewHolder;

import android.annotation.SuppressLint;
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
    /**
     * Width of the enclosing list, handed to Util.loadImage for every image attachment.
     */
    private int mParentListViewWidth;

    public PendingConversationViewHolder(View view, int mParentListViewWidth) {
        mContent = (TextView) view.findViewById(R.id.textview_text);
        mImagesLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_images);
        mAttachmentsLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_attachments);
        // Taken from the row view. Used for inflation, for creating ImageViews and for reaching
        // the download service.
        mContext = view.getContext();
        this.mParentListViewWidth =  mParentListViewWidth;
    }

    public void init(Message message) {
        long timestamp = (long) message.getDate() * 1000;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        mContent.setText(message.getVisibleBody());
        // Passing 0 for all four sides removes any drawable a recycled TextView may still carry.
        mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        initAttachments(message);
    }

    public TextView getContent() {
        return mContent;
    }

    private void initAttachments(Message message) {
        // Both containers are emptied first, so a reused row never shows attachments from the
        // previously bound message.
        mImagesLinearLayout.removeAllViews();
        mAttachmentsLinearLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final MailFile mf : message.getFiles()) {
            String contentType = mf.getContentType();

            // The comparison is exact and case-sensitive, and each file must have a non-null
            // content type.
            if (contentType.equals("text/plain") || contentType.equals("text/html")) {
                continue;
            }
            else if (contentType.startsWith("image/")) {
                // The gallery_thumb drawable, centered with 2 px vertical padding, is what the
                // view holds before Util.loadImage is given it.
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(android.R.drawable.gallery_thumb);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setPadding(0, 2, 0, 2);

                Util.loadImage(imageView, mf,mParentListViewWidth);

                mImagesLinearLayout.addView(imageView);
            } else {
                // Each file that is neither text nor image gets its own row, showing its file name
                // and its size from getSizeKBString.
                View view = inflater.inflate(R.layout.loading_view, null);
                TextView fileName = (TextView) view
                        .findViewById(R.id.textview_filename);
                fileName.setText(mf.getFileName());

                TextView fileSize = (TextView) view
                        .findViewById(R.id.textview_filesize);
                fileSize.setText(mf.getSizeKBString());

                view.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // The request is built only when the row is tapped. It carries the
                        // session's basic-auth token in the Authorization header and takes its
                        // title and MIME type from the file. Its notification stays visible while
                        // downloading and after completion.
                        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mf.getDownloadUrl()));
                        request.addRequestHeader("Authorization", Session.getInstance().getBasicAuthAccessToken());
                        request.setTitle(mf.getFileName());
                        request.setMimeType(mf.getContentType());
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        dm.enqueue(request);

                    }

                });

                mAttachmentsLinearLayout.addView(view);
            }
        }

    }
}
