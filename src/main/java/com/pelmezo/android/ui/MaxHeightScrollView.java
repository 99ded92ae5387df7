package com.pelmezo.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * MaxHeightScrollView limits its own height to at most a certain height
 * (100dp).
 */

public class MaxHeightScrollView extends ScrollView {

    public final static int MAX_HEIGHT = 100; // in dp

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view can be as large as it wants, up to the maximum height.
        int heightMode = MeasureSpec.AT_MOST;
        // Example: 100dp at density 2.0 gives 200px. The cast truncates fractional pixels.
        int maxHeight = dpToPx(getResources(), MAX_HEIGHT);
        // AT_MOST lets content shorter than the limit keep its own height. Taller content scrolls
        // within the limit. Any height spec from the parent is ignored.
        int heightSize = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        super.onMeasure(widthMeasureSpec, heightSize);
    }

    private int dpToPx(Resources resources, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }
}
