/*
 * Fills one incoming chat message row: the send time, body, sender name, initials avatar and the
 * message's file parts. init is the entry point, and it calls initAttachments, which rebuilds the
 * image strip and the attachment list from scratch on each bind. Image parts become thumbnails
 * loaded at the list width. Other parts become a row with a type icon chosen by
 * getCorrectAttachmentAvatar, an underlined file name and size, and a tap that queues an
 * authenticated download. A tap on the bubble reports the position and the full message list to
 * the listener if one is set.
 */
package com.pelmezo.android.viewHolder;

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

/**
 * IncomingConversationViewHolder is view holder design for incoming chat message.
 * In our conversation fragment, we have incoming and outgoing chat messages.
 * This file has the IncomingConversationViewHolder viewHolder.
 */
public class IncomingConversationViewHolder {
    /**
     * Width of the parent list, passed to Util.loadImage for each image part.
     */
    private int mParentListViewWidth;
    /**
     * Context of the row view, used to create image views, get the layout inflater and reach the
     * download service.
     */
    private Context mContext;

    private ImageViewWithText mImageViewWithText;
    private TextView mUserName;
    private TextView mContent;
    private TextView mSendTime;
    private LinearLayout mImagesLinearLayout;
    private LinearLayout mAttachmentsLinearLayout;

    private LinearLayout mChatBubble;

    private final ConversationFragment.OnMessageClickedListener mListener;


    /**
     * All views are looked up once here, so init can bind new messages to the same holder without
     * further findViewById calls.
     */
    public IncomingConversationViewHolder(View view, int width,
                                          ConversationFragment.OnMessageClickedListener listener) {
        mImageViewWithText = (ImageViewWithText) view.findViewById(R.id.incoming_conversation_avatar);
        mSendTime = (TextView) view.findViewById(R.id.incoming_conversation_date_sent);
        mUserName = (TextView) view.findViewById(R.id.incoming_conversation_user_name);
        mContent = (TextView) view.findViewById(R.id.incoming_conversation_content_appearence);
        mImagesLinearLayout = (LinearLayout) view.findViewById(R.id.incoming_conversation_images_linear_layout);
        mAttachmentsLinearLayout = (LinearLayout) view.findViewById(R.id.incoming_conversation_attachments_linear_layout);
        mChatBubble = (LinearLayout) view.findViewById(R.id.incoming_chat_bubble_linear_layout);
        mContext = view.getContext();
        mParentListViewWidth = width;
        mListener = listener;
    }


    /**
     * Initialize IncomingConversationViewHolder with data.
     */
    public void init(Message message, final int position, final List<Message> messageList) {
        // getDate is read as seconds. The 1000L multiplier makes the product a long, so 1500000000
        // seconds becomes 1500000000000 ms instead of overflowing int.
        long time = message.getDate() * 1000L;

        // The Calendar only turns the millisecond value into a Date for Util.getDateString.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        mSendTime.setText(Util.getDateString(calendar.getTime()));
        mContent.setText(message.getVisibleBody());
        // Removes any compound drawables, so none left from an earlier bind stay on the content
        // text.
        mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The listener captures this bind's position and list, and rebinding replaces it. When
        // mListener is null, a tap does nothing.
        mChatBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onMessageClicked(position, messageList);
                }
            }
        });

        initAttachments(message);
        mUserName.setText(message.getFrom().getDescriptionName());
        // The name and the avatar both use the sender's description name, so the initials follow
        // the displayed name.
        mImageViewWithText.initAvatar(message.getFrom().getDescriptionName());
    }

    /**
     * Return correct Attachment avatar based on image type.
     */
    private int getCorrectAttachmentAvatar(String type) {
        // Types with no matching case keep the JSON icon. switch uses exact, case-sensitive String
        // equality, and a null type would throw NullPointerException.
        int attachmentFileImage = R.drawable.attachment_icon_json;
        switch(type) {
            case "text/plain":
                attachmentFileImage = R.drawable.attachment_icon_text;
                break;
            case "application/pdf":
                attachmentFileImage = R.drawable.attachment_icon_pdf;
                break;
            case "application/x-iwork-keynote-sffkey":
                attachmentFileImage = R.drawable.attachment_icon_keynote;
                break;
            case "application/x-iwork-pages-sffpages":
                attachmentFileImage = R.drawable.attachment_icon_pages;
                break;
            case "application/x-iwork-numbers-sffnumbers":
                attachmentFileImage = R.drawable.attachment_icon_numbers;
                break;
            // Every archive format falls through to the one compressed icon.
            case "application/x-cpio":
            case "application/x-shar":
            case "application/x-tar":
            case "application/x-gzip":
            case "application/x-bzip2":
            case "application/x-rar-compressed":
            case "application/x-gtar":
            case "application/zip":
                attachmentFileImage = R.drawable.attachment_icon_compressed;
                break;
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.template":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case "application/vnd.ms-word.document.macroenabled.12":
            case "application/vnd.ms-word.template.macroenabled.12":
                attachmentFileImage = R.drawable.attachment_icon_word;
                break;
            case "application/vnd.ms-powerpoint.slideshow.macroEnabled.12":
            case "application/vnd.ms-powerpoint.template.macroEnabled.12":
            case "application/vnd.ms-powerpoint.presentation.macroEnabled.12":
            case "application/vnd.ms-powerpoint.addin.macroEnabled.12":
            case "vnd.openxmlformats-officedocument.presentationml.slideshow":
            case "application/vnd.openxmlformats-officedocument.presentationml.template":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
            case "application/vnd.ms-powerpoint":
                attachmentFileImage = R.drawable.attachment_icon_ppt;
                break;
            case "application/vnd.ms-excel.sheet.binary.macroEnabled.12":
            case "application/vnd.ms-excel.template.macroenabled.12":
            case "application/vnd.ms-excel.sheet.macroenabled.12":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.template":
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.ms-excel":
                attachmentFileImage = R.drawable.attachment_icon_excel;
                break;
            case "application/javascript":
                attachmentFileImage = R.drawable.attachment_icon_js;
                break;
            case "application/json":
                attachmentFileImage = R.drawable.attachment_icon_json;
                break;
            // Image parts never reach this method from initAttachments, which turns every type
            // starting with image/ into a thumbnail instead.
            case "image/*":
                attachmentFileImage = R.drawable.attachment_icon_picture;
                break;
            case "video/*" :
                attachmentFileImage = R.drawable.attachment_icon_film;
                break;
            case "audio/*" :
                attachmentFileImage = R.drawable.attachment_icon_sound;
                break;
        }

        return attachmentFileImage;
    }

    /**
     * Init images and attachment.
     * When we scroll up the screen and we have more message coming into the list,
     * we have to clear current attachment and images, otherwise it will produce duplicated
     * images and attachments
     */
    private void initAttachments(Message message) {
        mImagesLinearLayout.removeAllViews();
        mAttachmentsLinearLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final MailFile mailFile : message.getFiles()) {
            String type = mailFile.getContentType();
            // text/plain and text/html parts add no view, so the text/plain case in
            // getCorrectAttachmentAvatar is never reached from here.
            if (!type.equals("text/plain") && !type.equals("text/html")) {
                ImageView imageView;
                // Any type starting with image/, such as image/png, gets a thumbnail in the image
                // strip instead of an attachment row.
                if (type.startsWith("image/")) {
                    imageView = new ImageView(mContext);
                    // The built-in gallery thumbnail is set, centred, before Util.loadImage is
                    // called with the part and the list width. The vertical padding is 2 raw
                    // pixels, not dp.
                    imageView.setImageResource(android.R.drawable.gallery_thumb);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setPadding(0, 2, 0, 2);
                    Util.loadImage(imageView, mailFile, mParentListViewWidth);
                    mImagesLinearLayout.addView(imageView);
                } else {
                    // It is inflated with a null root, so the layout params of loading_view's root
                    // are not applied when the view is later added.
                    View view = inflater.inflate(R.layout.loading_view, null);
                    ImageView fileFormatImageView = (ImageView) view.findViewById(R.id.attachment_file_format_image_view);
                    int correctImageFormat = getCorrectAttachmentAvatar(type);
                    fileFormatImageView.setImageResource(correctImageFormat);

                    TextView fileNameTextView = (TextView) view.findViewById(R.id.attachment_file_title_text_view);
                    // The underline spans the whole file name, and the size that follows is
                    // wrapped in parentheses.
                    SpannableString content = new SpannableString(mailFile.getFileName());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    fileNameTextView.setText(content);

                    TextView fileSizeTextView = (TextView) view.findViewById(R.id.attachment_file_size_text_view);
                    fileSizeTextView.setText("(" + mailFile.getSizeKBString() +")");

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap enqueues a new download, so repeated taps queue repeated
                            // downloads. The download id returned by enqueue is not kept.
                            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(mailFile.getDownloadUrl()));
                            // The session's basic-auth token goes in an Authorization header, and
                            // it is read at tap time rather than at bind time.
                            request.addRequestHeader("Authorization", Session.getInstance().getBasicAuthAccessToken());
                            request.setTitle(mailFile.getFileName());
                            request.setMimeType(mailFile.getContentType());
                            // The system notification stays visible while the download runs and
                            // after it completes.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            downloadManager.enqueue(request);
                        }
                    });
                    // Attachment rows and images go into separate layouts, each in the order of
                    // message.getFiles().
                    mAttachmentsLinearLayout.addView(view);
                }
            }
        }
    }
}
