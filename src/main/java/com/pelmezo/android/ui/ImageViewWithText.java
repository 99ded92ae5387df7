package com.pelmezo.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.android.R;

/**
 * ImageViewWithText shows a colored avatar background with the initials
 * of a name on top of it.
 */
public class ImageViewWithText extends RelativeLayout {
    // An image view used as the background of the avatar.
    private ImageView mAvatarViewImage;
    // A textView used to show the initials of the name.
    private TextView mAvatarViewText;

    public ImageViewWithText(Context context) {
        super(context);
        init(null, 0);
    }

    public ImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ImageViewWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initialize avatar view with the initials of up to the first two words of the name.
     */
    public void initAvatar(String name) {
        // The background is reset on every call, so a recycled view never keeps an earlier color.
        mAvatarViewImage.setImageDrawable(new ColorDrawable(
                getResources().getColor(R.color.avatar_blue)));
        if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
            // Runs of spaces split as one separator, so "ann  lee" gives ["ann", "lee"] and the
            // avatar shows "AL". Leading and trailing spaces are trimmed first, so no element is
            // empty.
            String[] names = name.trim().split(" +");
            // Only a name whose first word starts with a letter gets initials. "3M Co" hides the
            // text and leaves just the blue background.
            if (Character.isLetter(names[0].charAt(0))) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    // Covers one-word names and skips a second word that starts with a non-letter,
                    // so "Ann 2nd" shows only "A".
                    if (i < names.length && Character.isLetter(names[i].charAt(0))) {
                        sb.append(Character.toUpperCase(names[i]
                                .charAt(0)));
                    }
                }
                mAvatarViewText.setVisibility(View.VISIBLE);
                mAvatarViewText.setText(sb.toString());
            } else {
                mAvatarViewText.setVisibility(View.GONE);
            }
        } else {
            mAvatarViewText.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with this as root attaches the layout's children here, so the findViewById calls
     * below find them. attrs and defStyle are not read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.image_view_with_text, this);
        mAvatarViewImage = (ImageView) findViewById(R.id.conversation_avatar_image);
        mAvatarViewText = (TextView) findViewById(R.id.conversation_avatar_text);
    }
}
