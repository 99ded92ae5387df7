/*
 * A ViewPager whose swiping can be turned off with setSwipeEnable. When off, it neither intercepts
 * nor handles touches, so events go to its children and swipes cannot change pages.
 */
package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class UnswipeableViewPager extends ViewPager {
    public boolean swipeEnabled = true;
    public UnswipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This intercepts touch events, and it leaves them to the children while swiping is
        // disabled.
        if (swipeEnabled)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    /**
     * Returning false means the pager does not consume a touch that reaches it while swiping is
     * disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnabled = enable;
    }
}
