/*
 * Draws solid bands of one color along each edge whose inset is positive and leaves the middle
 * unpainted. The insets and color come from SpaceDividerView attributes, read in the
 * three-argument constructor that the other two delegate to. Insets default to 0 pixels and the
 * color defaults to 0, which is fully transparent, so without attributes the bands are invisible.
 */
package com.pelmezo.android.fullcloud.widget;

import com.pelmezo.android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;


public class SpaceDividerView extends View {
    public Paint paint;
	public int leftInset = 0;
	public int topInset = 0;
	public int rightInset = 0;
	public int bottomInset = 0;
    public int color = 0;

    /**
     * Each band spans its full edge; with a measured height of 100 and bottomInset 2, the bottom
     * band covers y 98 to 100. Where two bands meet, the corner is painted twice in the same
     * color.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftInset > 0)
            canvas.drawRect(0, 0, leftInset, getMeasuredHeight(), paint);
        if (topInset > 0)
            canvas.drawRect(0, 0, getMeasuredWidth(), topInset, paint);
        if (rightInset > 0)
            canvas.drawRect(getMeasuredWidth() - rightInset, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        if (bottomInset > 0)
            canvas.drawRect(0, getMeasuredHeight() - bottomInset, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public SpaceDividerView(Context context) {
		this(context, null);
	}

	public SpaceDividerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpaceDividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        paint = new Paint();
        // defStyle is passed as the default style attribute, so a theme style can supply the
        // insets and color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceDividerView, defStyle, 0);
        // 0dp converts to 0 pixels at any density, so each missing inset defaults to 0.
        leftInset = a.getDimensionPixelSize(R.styleable.SpaceDividerView_dividerLeftInset,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,getResources().getDisplayMetrics()));
        topInset = a.getDimensionPixelSize(R.styleable.SpaceDividerView_dividerTopInset,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,getResources().getDisplayMetrics()));
        rightInset = a.getDimensionPixelSize(R.styleable.SpaceDividerView_dividerRightInset,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,getResources().getDisplayMetrics()));
        bottomInset = a.getDimensionPixelSize(R.styleable.SpaceDividerView_dividerBottomInset,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,getResources().getDisplayMetrics()));
        color = a.getColor(R.styleable.SpaceDividerView_dividerColor,0);
        a.recycle();
        paint.setColor(color);
    }
}
