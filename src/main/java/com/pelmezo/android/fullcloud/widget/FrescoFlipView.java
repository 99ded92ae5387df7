/*
 * A FrameLayout that stacks three full-size children: a Fresco drawee, a centred white text for
 * initials, and a hidden check image on top. setFlipped switches between the front (drawee and
 * text) and the back (check) at once. setFlippedAnimated turns the view until it is edge-on, swaps
 * the faces at that moment, then turns it back. The flipped flag is the state both paths share.
 */
package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelmezo.android.R;

/**
 * A thread row's avatar with two faces: the front is the contact's picture (or a colour image with
 * his initials), the back the selection mark shown while the row is selected. Flipping swaps the
 * faces, turning the view about its vertical axis when animated.
 */
public class FrescoFlipView extends FrameLayout {
    public final SimpleDraweeView draweeView;
    public final TextView frontTextView;
    public final ImageView backView;
    /**
     * setFlipped keeps this in step with the visible face. The animated path compares against it
     * to skip a flip that is already done.
     */
    public boolean flipped;
    public boolean animateFirstView = true;
    /**
     * Full flip time in milliseconds. Each half turn takes half, so 200 gives two 100 ms halves.
     */
    public long mainAnimationDuration = 200;

    public FrescoFlipView(Context context) {
        this(context, null);
    }

    public FrescoFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        draweeView = new SimpleDraweeView(context);
        addView(draweeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frontTextView = new TextView(context);
        frontTextView.setGravity(Gravity.CENTER);
        frontTextView.setTextColor(0xffffffff);
        addView(frontTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.checkbox_on);
        backView.setVisibility(GONE);
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFrontText(String text) {
        frontTextView.setText(text);
        frontTextView.setVisibility(VISIBLE);
    }

    public void setFrontImage(int resId) {
        draweeView.setImageResource(resId);
    }

    public void setImageUri(Uri uri) {
        draweeView.setImageURI(uri);
        frontTextView.setVisibility(GONE);
    }

    public void setAnimateFirstView(boolean animate) {
        animateFirstView = animate;
    }

    public void setMainAnimationDuration(long duration) {
        mainAnimationDuration = duration;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flip) {
        flipped = flip;
        backView.setVisibility(flip ? VISIBLE : GONE);
        draweeView.setVisibility(flip ? GONE : VISIBLE);
        // The text is faded through alpha rather than hidden, so the visibility that setFrontText
        // and setImageUri chose for it stays as it was.
        frontTextView.setAlpha(flip ? 0f : 1f);
    }

    /**
     * Flips after delay milliseconds with a half turn out and a half turn in.
     */
    public void setFlippedAnimated(final boolean flip, long delay) {
        // A request for the face already shown returns at once, so no animation or delay starts.
        if (flip == flipped) {
            return;
        }
        animate().rotationY(90f).setStartDelay(delay).setDuration(mainAnimationDuration / 2)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // At rotationY 90 the view is edge-on, so the faces swap unseen. The jump
                        // to -90 makes the second half keep turning the same way back to 0.
                        setFlipped(flip);
                        setRotationY(-90f);
                        // The delay is reset to 0 because the view's property animator keeps the
                        // start delay that was set for the first half.
                        animate().rotationY(0f).setStartDelay(0).setDuration(mainAnimationDuration / 2);
                    }
                });
    }
}
