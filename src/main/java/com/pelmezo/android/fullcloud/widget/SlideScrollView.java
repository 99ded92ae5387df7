package com.pelmezo.android.fullcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Exposes translation as a fraction of width, for use as an animated property such as xFraction in
 * slide animations.
 */
public class SlideScrollView extends ScrollView {
    public float xFraction = 0.0f;
    // Set when setXFraction is called before the view has been sized
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlideScrollView(Context context) {
        super(context);
    }
    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SlideScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        return this.xFraction;
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // The check uses height, but the translation is computed from width.
        if (getHeight() == 0) {
            // Need to wait until we get sized, so that getHeight()
            // doesn't return zero.  In the  meantime, make sure we
            // keep returning xFraction in getXFraction()
            if (preDrawListener == null) {
                // Only one pending listener is registered, however many calls arrive before
                // sizing; the latest fraction is applied.
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before retrying so the retry, which may register again if still
                        // unsized, does not stack listeners.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(SlideScrollView.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
        else {
            // Example: a width of 400 and a fraction of -0.5 move the view 200 px left.
            setTranslationX(getWidth() * xFraction);
        }
    }
}
