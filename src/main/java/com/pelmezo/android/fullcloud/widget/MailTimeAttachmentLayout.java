/*
 * Lays out a message's attachments in a grid of square cells sized to fit a chat bubble. Each
 * constructor runs computeSizes, which derives the cell size and margin from the default display
 * width. setAttachments then clears the grid and rebuilds it from a list. A lone image attachment
 * gets one large cell spanning a 3x3 grid; otherwise items fill up to three columns row by row,
 * with images as picture cells and everything else as icon-and-name bubbles. An image that fails
 * to load is replaced by a bubble that reuses the same params, and click handlers are attached
 * only if a listener is already set when a cell is built.
 */
package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.library.Util;

import app.account.callbacks.MessageUtils;
import app.mail.audio.ContactStatus;
import app.mail.model.Attachment;
import modules.platform.analytics.common.ChannelUtils;

import java.io.File;
import java.util.List;

public class MailTimeAttachmentLayout extends GridLayout {


    /**
     * getFrameBackground uses this value to pick each cell's frame drawable.
     */
    public enum MessageDirection { INCOMING, OUTGOING, PENDING }

    /**
     * Side length in pixels of one grid cell, set by computeSizes and read for the params of every
     * cell.
     */
    public int itemSize;
    public int itemMargin;
    /**
     * Read when each cell is built, not at click time, so it must be set before setAttachments;
     * cells built while it is null get no click handler.
     */
    public AttachmentListener attachmentListener;

    /**
     * Image cells ignore the returned value; bubble cells switch to their spinner only when it is
     * true.
     */
    public interface AttachmentListener {
        // return if download has started or not for this item
        boolean onAttachmentClick(Attachment attachement);
    }

    public MailTimeAttachmentLayout(Context context) {
        super(context);
        computeSizes();
    }

    public MailTimeAttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeSizes();
    }

    public MailTimeAttachmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        computeSizes();
    }

    public void setAttachmentListener(AttachmentListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    /**
     * The bubble width is the display width times the bubble_max_width_weight fraction, minus the
     * bubble padding. The layout margin comes off both sides, the rest is split in three, and two
     * item margins are removed. For example, with display 1080, fraction 0.8, padding 24, layout
     * margin 12 and item margin 4: 864-24=840, 840-24=816, 816/3=272, 272-8=264.
     */
    public final void computeSizes() {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int bubbleMaxWidth = (int)(size.x*getResources().getFraction(R.fraction.bubble_max_width_weight,1,1));
        int displayWidth = (int)(bubbleMaxWidth - getResources().getDimension(R.dimen.bubble_bg_patch_padding));
        itemMargin = (int)getResources().getDimension(R.dimen.attachment_item_margin);
        itemSize = (displayWidth - (int)getResources().getDimension(R.dimen.attachment_layout_margin)*2)/3 - itemMargin*2;
        // ALIGN_MARGINS lines cells up on the outer edges of their margins, so the per-cell
        // margins act as spacing between cells.
        setAlignmentMode(GridLayout.ALIGN_MARGINS);
    }

    /**
     * All earlier cells are removed first, so each call fully replaces the grid.
     */
    public void setAttachments(List<Attachment> attachements, MessageDirection direction) {
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean singleImageAttachement = attachements.size() == 1 && MessageUtils.isImageAttachment(attachements.get(0));
        if (singleImageAttachement) {
            setColumnCount(3);
            setRowCount(3);
            Attachment attachement = attachements.get(0);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0, 3), GridLayout.spec(0,3));
            // With the example sizes from computeSizes (itemSize 264, margin 4), the single image
            // is 264*3+2*4+2 = 802 pixels square.
            params.width = params.height = itemSize*3 + 2*itemMargin + 2;
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            params.setGravity(Gravity.CENTER);
            addImageItem(inflater, attachement, params, direction, true);
        }
        else {
            // Columns equal the list size below three and three otherwise.
            setColumnCount(attachements.size() < 3 ? attachements.size() : 3);
            setRowCount(attachements.size()/3+1);
            for (int i = 0; i < attachements.size(); ++i) {
                Attachment attachement = attachements.get(i);
                // Cell i goes to row i/3 and column i%3, so index 4 lands in row 1, column 1.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / 3), GridLayout.spec(i % 3));
                params.width = params.height = itemSize;
                params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                params.setGravity(Gravity.CENTER);
                if (MessageUtils.isImageAttachment(attachement))
                    addImageItem(inflater, attachement, params, direction, false);
                else
                    createBubbleItem(inflater, attachement, params, direction);
            }
        }
    }

    /**
     * The view is inflated against this grid for its layout attributes but is not attached yet; it
     * is added at the end with the given params.
     */
    public final void addImageItem(final LayoutInflater inflater, final Attachment item, final GridLayout.LayoutParams params, final MessageDirection direction, final boolean singleAttachment) {
        // Load Image
        final View imageView = inflater.inflate(R.layout.mail_file_image_view, this, false);

        SimpleDraweeView draweeView = (SimpleDraweeView) imageView.findViewById(R.id.mail_file_image_view);
        // params.width is passed as the target size of the image load.
        Util.loadImageFitScreen(draweeView, item, params.width, getContext(),
                new Util.LoadImageListener() {
                    @Override
                    public void onLoadImageFailed() {
                        // On failure the image cell is removed and a bubble is built from the same
                        // params object. In the single-image case those params are first reset to
                        // one plain cell at row 0, column 0, so the bubble occupies a normal cell
                        // rather than the 3x3 span.
                        removeView(imageView);
                        if (singleAttachment) {
                            params.rowSpec = GridLayout.spec(0);
                            params.columnSpec = GridLayout.spec(0);
                            params.width = params.height = itemSize;
                            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                            params.setGravity(Gravity.CENTER);
                        }
                        inflateBubbleItem(MailTimeAttachmentLayout.this, inflater, item, params, direction);
                    }
                });
        imageView.findViewById(R.id.attachment_item_frame).setBackgroundResource(getFrameBackground(direction));
        if (attachmentListener != null) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned flag is ignored for image cells.
                    attachmentListener.onAttachmentClick(item);
                }
            });
        }
        imageView.setLayoutParams(params);
        addView(imageView);
    }

    /**
     * Calls createBubbleItem on the given layout; the image-load failure callback uses it to add
     * the replacement bubble.
     */
    public static void inflateBubbleItem(MailTimeAttachmentLayout layout, LayoutInflater inflater, Attachment attachment, GridLayout.LayoutParams params, MessageDirection direction) {
        layout.createBubbleItem(inflater, attachment, params, direction);
    }

    public final void createBubbleItem(LayoutInflater inflater, final Attachment attachment, final GridLayout.LayoutParams params, MessageDirection direction) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied; the
        // params set below supply size and position.
        final View bubbleView = inflater.inflate(R.layout.mail_attachement_bubble_item, null);
        final ImageView attachmentIcon = ((ImageView) bubbleView.findViewById(R.id.attachment_image));
        String filePath = ChannelUtils.getAttachmentPath(attachment.mFileName);
        File attachmentFile = new File(filePath);
        // Whether a local file exists at the path ChannelUtils derives from the file name decides
        // both the icon variant and whether the spinner is hidden.
        boolean exist = attachmentFile.exists();
        attachmentIcon.setImageResource(ChannelUtils.getAttachmentIconRes(attachment.getContentType(),
                exist ? ContactStatus.EXISTS : ContactStatus.NOT_FOUND));
        TextView attachmentTitle = ((TextView) bubbleView.findViewById(R.id.attachment_title));
        SpannableString content = new SpannableString(attachment.mFileName);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        attachmentTitle.setText(content);
        TextView attachmentSize = ((TextView) bubbleView.findViewById(R.id.attachment_size));
        attachmentSize.setText(attachment.getSizeText());
        final ProgressBar loadingProgressBar = ((ProgressBar) bubbleView.findViewById(R.id.loading_progress_bar));
        // The spinner is tinted with the color for the attachment's content type; SRC_ATOP keeps
        // the drawable's shape and replaces its color.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(
                getContext().getResources().getColor(ChannelUtils.getAttachmentColorRes(attachment.getContentType())), PorterDuff.Mode.SRC_ATOP);
        // Only an existing file gets an explicit icon-visible, spinner-hidden state; otherwise
        // both keep the visibility they were inflated with.
        if (exist) {
            attachmentIcon.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }
        bubbleView.findViewById(R.id.attachment_item_frame).setBackgroundResource(getFrameBackground(direction));
        params.setGravity(Gravity.CENTER);
        bubbleView.setLayoutParams(params);
        if (attachmentListener != null) {
            bubbleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean load = attachmentListener.onAttachmentClick(attachment);
                    if (load) {
                        attachmentIcon.setVisibility(View.GONE);
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        addView(bubbleView);
    }

    /**
     * INCOMING and OUTGOING have their own drawables and PENDING falls to the default; a null
     * direction throws NullPointerException at the switch.
     */
    public final int getFrameBackground(MessageDirection direction) {
        switch (direction) {
            case INCOMING:
                return R.drawable.bg_attachment_item_frame_in;
            case OUTGOING:
                return R.drawable.bg_attachment_item_frame_out;
            default:
                return R.drawable.bg_attachment_item_frame_pending;
        }
    }
}
