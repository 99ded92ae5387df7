/*
 * Caps a LinearLayout's width by scaling the width its parent offers before normal measuring.
 * Changing the weight asks for a new layout pass.
 */
package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose width is at most a fraction (the bounded width weight) of the width its
 * parent offers, as a voice bubble that grows with the clip's length.
 */
public class BoundedLinearLayout extends LinearLayout {
    public float boundedWidthWeight = 1f;

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundedWidthWeight(float weight) {
        boundedWidthWeight = weight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED or zero width offers nothing to scale, so that spec is passed on
        // unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            // The product is truncated: 1000 px offered at weight 0.45 gives exactly 450. The spec
            // becomes EXACTLY, so the layout takes that width even when the parent said AT_MOST.
            int bounded = (int) (available * boundedWidthWeight);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bounded, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
