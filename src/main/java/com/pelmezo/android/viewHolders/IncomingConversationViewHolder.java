/*
 * Binds one received message to a conversation row. The constructor looks up the row's views once,
 * and init fills the send time, body, sender name and avatar, then rebuilds the attachment area on
 * every call. initAttachments splits the message's files into inline image views and inflated
 * download rows, and getCorrectAttachmentAvatar picks each download row's icon from its MIME type.
 * Taps on the bubble go to the optional message listener, and taps on a download row queue a
 * DownloadManager request.
 */
package com.pelmezo.android.viewHolders;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.android.ConversationFragment;
import com.pelmezo.android.R;
import com.pelmezo.android.datastructure.MailFile;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.Util;
import com.pelmezo.android.ui.ImageViewWithText;

import java.util.Calendar;
import java.util.List;

public class IncomingConversationViewHolder {
    private ImageViewWithText mImageViewWithText;
    private TextView mSendTime;
    private TextView mUserName;
    private TextView mContent;
    private LinearLayout mImagesLinearLayout;
    private LinearLayout mAttachmentsLinearLayout;
    private LinearLayout mChatBubble;

    private Context mContext;
    /**
     * Width handed in at construction and never recomputed; it is only passed to Util.loadImage
     * for image attachments.
     */
    private int mParentListViewWidth;
    /**
     * May be null; it is checked on every bubble tap rather than at construction.
     */
    private final ConversationFragment.OnMessageClickedListener mListener;

    public IncomingConversationViewHolder(View view, int parentListViewWidth, ConversationFragment.OnMessageClickedListener listener) {
        mImageViewWithText = (ImageViewWithText) view.findViewById(R.id.conversation_avatar);
        mSendTime = (TextView) view.findViewById(R.id.send_time);
        mUserName = (TextView) view.findViewById(R.id.username);
        mContent = (TextView) view.findViewById(R.id.chat_content);
        mImagesLinearLayout = (LinearLayout) view.findViewById(R.id.images_linear_layout);
        mAttachmentsLinearLayout = (LinearLayout) view.findViewById(R.id.attachments_linear_layout);
        mChatBubble = (LinearLayout) view.findViewById(R.id.chat_bubble);
        // Taken from the row view and used for the inflater, new ImageViews and the
        // DownloadManager service.
        mContext = view.getContext();
        mParentListViewWidth = parentListViewWidth;
        mListener = listener;
    }

    public void init(final Message message, final int position, final List<Message> messageList) {
        // getDate is treated as seconds since the epoch. Multiplying by 1000L gives milliseconds
        // in long arithmetic, so 90 becomes 90000, and a large second count cannot overflow an int
        // product.
        long timeStamp = message.getDate() * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        mSendTime.setText(Util.getDateString(calendar.getTime()));


        //----- Then we extract the message body to print it in the ListView--

        mContent.setText(message.getVisibleBody());
        // Clears the drawables on all four sides of the body view, so a row that was bound earlier
        // with a drawable does not carry it over.
        mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        //Add on click listener to the chat message
        mChatBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on each bind and captures this call's position and list,
                // so a recycled row reports the message it now shows. With no listener the tap
                // does nothing.
                if(null != mListener) {
                    mListener.onMessageClicked(position, messageList);
                }
            }
        });

        initAttachments(message);

        // ------ Last, we apply the name of the sender to the message ----------------

        mUserName.setText(message.getFrom().getDescriptionName());

        // ----- We initialize the sender's avatar
        mImageViewWithText.initAvatar(message.getFrom().getDescriptionName());
    }

    /**
     * Maps a MIME type to a drawable by exact, case-sensitive string match. Any type not listed
     * keeps the JSON icon assigned first, so "application/octet-stream" returns
     * R.drawable.attachment_icon_json.
     */
    private int getCorrectAttachmentAvatar(String contentType) {
        int imageId = R.drawable.attachment_icon_json;//failsafe case
        switch (contentType) {
            case "text/plain":
                imageId = R.drawable.attachment_icon_text;
                break;
            case "application/pdf":
                imageId = R.drawable.attachment_icon_pdf;
                break;
            case "application/x-iwork-keynote-sffkey":
                imageId = R.drawable.attachment_icon_keynote;
                break;
            case "application/x-iwork-pages-sffpages":
                imageId = R.drawable.attachment_icon_pages;
                break;
            case "application/x-iwork-numbers-sffnumbers":
                imageId = R.drawable.attachment_icon_numbers;
                break;
            // Through fall-through, all of these archive types share the compressed icon; the
            // Word, PowerPoint and Excel groups below work the same way.
            case "application/x-cpio":
            case "application/x-shar":
            case "application/x-tar":
            case "application/x-gzip":
            case "application/x-bzip2":
            case "application/x-rar-compressed":
            case "application/x-gtar":
            case "application/zip":
                imageId = R.drawable.attachment_icon_compressed;
                break;
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/vnd.ms-word.document.macroenabled.12":
            case "application/vnd.ms-word.template.macroenabled.12":
                imageId = R.drawable.attachment_icon_word;
                break;
            case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
            case "application/vnd.ms-powerpoint.template.macroEnabled.12":
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
            case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
            case "vnd.openxmlformats-officedocument.presentationml.slideshow":
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.ms-powerpoint":
                imageId = R.drawable.attachment_icon_ppt;
                break;
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
            case "application/vnd.ms-excel.template.macroenabled.12":
            case "application/vnd.ms-excel.sheet.macroenabled.12":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.ms-excel":
                imageId = R.drawable.attachment_icon_excel;
                break;
            case "application/javascript":
                imageId = R.drawable.attachment_icon_js;
                break;
            case "application/json":
                imageId = R.drawable.attachment_icon_json;
                break;
            case "image/*":
                imageId = R.drawable.attachment_icon_picture;
                break;
            case "video/*":
                imageId = R.drawable.attachment_icon_film;
                break;
            case "audio/*":
                imageId = R.drawable.attachment_icon_sound;
                break;
        }
        return imageId;
    }

    /**
     * Empties both containers first so that a rebind never stacks the previous message's views. It
     * then walks the files in getFiles order, so images and download rows each keep that order
     * within their own container.
     */
    private void initAttachments(final Message message) {
        mImagesLinearLayout.removeAllViews();
        mAttachmentsLinearLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final MailFile mailFile : message.getFiles()) {
            String contentType = mailFile.getContentType();
            // Files of these two types produce no view at all, neither a thumbnail nor a download
            // row.
            if(contentType.equals("text/plain") || contentType.equals("text/html")) {
                continue;
            }

            // Any type beginning with "image/" becomes an inline ImageView. It shows the platform
            // gallery_thumb placeholder centred, with 2 px of vertical padding, and is then handed
            // to Util.loadImage together with the list width.
            if (contentType.startsWith("image/")) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(android.R.drawable.gallery_thumb);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setPadding(0, 2, 0, 2);
                Util.loadImage(imageView, mailFile, mParentListViewWidth);
                mImagesLinearLayout.addView(imageView);
            } else {

                // Inflated with a null parent, so the layout_ attributes on the item's root are
                // not applied. addView then gives it the container's default layout parameters.
                View attachmentItemView = inflater.inflate(R.layout.mail_attachment_item, null);

                ImageView fileFormatImageView = (ImageView) attachmentItemView.findViewById(R.id.attachment_image);
                fileFormatImageView.setImageResource(getCorrectAttachmentAvatar(contentType));

                TextView fileNameTextView = (TextView) attachmentItemView.findViewById(R.id.attachment_title);
                // Underlines the whole file name, from index 0 to its length; an empty name simply
                // gets an empty span.
                SpannableString content = new SpannableString(mailFile.getFileName());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                fileNameTextView.setText(content);

                TextView fileSizeTextView = (TextView) attachmentItemView.findViewById(R.id.attachment_size);
                // Whatever getSizeKBString returns is shown inside parentheses.
                fileSizeTextView.setText("(" + mailFile.getSizeKBString() + ")");

                attachmentItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is built at tap time, so the Authorization header carries
                        // the session's basic-auth value as it is when tapped, not when bound. The
                        // system shows the download and a notification when it completes, and the
                        // returned download id is not kept.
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
