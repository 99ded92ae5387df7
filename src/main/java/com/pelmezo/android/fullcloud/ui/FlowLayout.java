/*
 * Lays children out left to right in rows, starting a new row when the next child plus its margins
 * would pass the width inside the padding. onMeasure applies that same wrapping rule to size the
 * layout from its widest row and the sum of row heights whenever a dimension is not EXACTLY.
 * onLayout rebuilds the rows into lineViews, lineHeights and lineStartX, which are cleared and
 * refilled on every pass, and then places each child. The layout's gravity shifts each row inside
 * the free width and the whole block of rows vertically, while a child's own flowGravity aligns it
 * within its row.
 */
package com.pelmezo.android.fullcloud.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.pelmezo.android.R;


import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup that lays out children in rows, wrapping to the next row
 * when a child does not fit into the remaining width.
 */

@TargetApi(14)
public class FlowLayout extends ViewGroup {

	/**
	 * Per-child layout information associated with FlowLayout.
	 */
	public static class FlowLayoutParams extends MarginLayoutParams {

		/**
		 * -1 when unset; onLayout treats this, and any value without a vertical component, as TOP
		 * within the row.
		 */
		public int gravity = -1;

		/**
		 * {@inheritDoc}
		 */
		public FlowLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			// The gravity attribute is read. The recycle in finally returns the TypedArray
			// even if reading throws.
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			try {
				// Falls back to -1 when the child's XML leaves the attribute out.
				gravity = a.getInt(R.styleable.FlowLayout_Layout_layout_flowGravity, -1);
			} finally {
				a.recycle();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * {@inheritDoc}
		 */
		public FlowLayoutParams(ViewGroup.LayoutParams p) {
			super(p);
		}
	}

	/**
	 * Used when no flowGravity attribute is given; setGravity fills in START or TOP whenever one
	 * axis is missing.
	 */
	public int gravity = Gravity.TOP | Gravity.START;

	/**
	 * Parallel lists indexed by row: the row's views, its tallest child height including margins,
	 * and its left x after horizontal gravity.
	 */
	public final List<List<View>> lineViews = new ArrayList<List<View>>();
	public final List<Integer> lineHeights = new ArrayList<Integer>();
	public final List<Integer> lineStartX = new ArrayList<Integer>();

	public FlowLayout(Context context) {
		this(context, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the parent on both axes.
		return new FlowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FlowLayoutParams(p);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other type fail this check and are converted through generateLayoutParams,
		// which lets the casts to FlowLayoutParams in onMeasure and onLayout rely on it.
		return p instanceof FlowLayoutParams;
	}

	/**
	 * Returns the current gravity flags
	 *
	 * @return the current gravity flags
	 */
	public int getGravity() {
		return gravity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cleared first so rows from an earlier pass never mix with this one.
		lineViews.clear();
		lineHeights.clear();
		lineStartX.clear();

		final int width = getWidth();
		final int height = getHeight();

		int y = getPaddingTop();

		List<View> lineView = new ArrayList<View>();

		// Masking drops the relative bit, so START arrives here as LEFT and END as RIGHT.
		int gravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

		// Fraction of a row's free width placed before it: 0 left, 0.5 centred, 1 right.
		float startPaddingFactor;
		switch (gravity) {
			case Gravity.CENTER:
			case Gravity.CENTER_HORIZONTAL:
				startPaddingFactor = 0.5f;
				break;
			case Gravity.LEFT:
			case Gravity.START:
				startPaddingFactor = 0f;
				break;
			case Gravity.END:
			case Gravity.RIGHT:
				startPaddingFactor = 1f;
				break;
			default:
				startPaddingFactor = 0f;
				break;
		}

		int lineHeight = 0;
		int lineWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

			int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			int childHeight = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;

			// When the very first visible child is wider than the space, this test still passes
			// and records an empty row of height 0 before it.
			if (lineWidth + childWidth > width - getPaddingLeft() - getPaddingRight()) {
				lineHeights.add(lineHeight);
				lineViews.add(lineView);
				// Example: inner width 300, row width 200, centred gives paddingLeft + 50.
				lineStartX.add(getPaddingLeft() + (int) ((width - getPaddingLeft() - getPaddingRight() - lineWidth) * startPaddingFactor));

				y += lineHeight;

				lineView = new ArrayList<View>();
				lineWidth = 0;
				lineHeight = 0;
			}

			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);

			lineView.add(child);
		}
		// Rows are only closed when a child overflows, so the last open row is recorded here; with
		// no visible children this records one empty row.
		lineHeights.add(lineHeight);
		lineViews.add(lineView);
		lineStartX.add(getPaddingLeft() + (int) ((width - getPaddingLeft() - getPaddingRight() - lineWidth) * startPaddingFactor));

		y += lineHeight;

		float startyPaddingFactor;
		switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER:
			case Gravity.CENTER_VERTICAL:
				startyPaddingFactor = 0.5f;
				break;
			case Gravity.BOTTOM:
				startyPaddingFactor = 1f;
				break;
			case Gravity.TOP:
			default:
				startyPaddingFactor = 0f;
				break;
		}

		// Free height below the rows times the factor, added to every child's top; y counts the
		// top padding plus every row height, so height 500, y 300 and BOTTOM give 200.
		int startY = (int) (startyPaddingFactor * (height - y));

		final int count = lineViews.size();
		int childTop = getPaddingTop();
		for (int i = 0; i < count; i++) {
			lineHeight = lineHeights.get(i);
			lineView = lineViews.get(i);

			int childLeft = lineStartX.get(i);

			for (View child : lineView) {
				if (child.getVisibility() == GONE) {
					continue;
				}

				FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

				// A MATCH_PARENT-height child is re-measured so it fills its row's height minus
				// its own vertical margins.
				if (params.height == LayoutParams.MATCH_PARENT) {
					// lineWidth still holds the width of the last line measured above
					int widthSpec;
					final int heightSpec;

					if (params.width == LayoutParams.MATCH_PARENT) {
						widthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
					} else if (params.width >= 0) {
						widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
					} else {
						widthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
					}

					heightSpec = MeasureSpec.makeMeasureSpec(
							lineHeight - params.topMargin - params.bottomMargin, MeasureSpec.EXACTLY);

					child.measure(widthSpec, heightSpec);
				}

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				int childGravity = Gravity.TOP;

				// The switch below compares exact values, so a gravity mixing axes such as
				// BOTTOM|LEFT matches no case and falls to TOP.
				if (Gravity.isVertical(params.gravity)) {
					childGravity = params.gravity;
				}

				int childVerticalOffset = 0;
				switch (childGravity) {
					case Gravity.BOTTOM:
						// Example: row height 60, child height 40, no margins gives offset 20 for
						// BOTTOM and 10 for centred.
						childVerticalOffset = lineHeight - childHeight - params.topMargin - params.bottomMargin;
						break;
					case Gravity.CENTER_VERTICAL:
					case Gravity.CENTER:
						childVerticalOffset = (lineHeight - childHeight - params.topMargin - params.bottomMargin) / 2;
						break;
					case Gravity.TOP:
					default:
						//nothing to do
						break;
				}
				child.layout(childLeft + params.leftMargin,
						childTop + params.topMargin + childVerticalOffset + startY,
						childLeft + childWidth + params.leftMargin,
						childTop + childHeight + params.topMargin + childVerticalOffset + startY
				);

				// Advances by the full width including margins, the same amount the row was built
				// from.
				childLeft += childWidth + params.leftMargin + params.rightMargin;
			}
			// Rows stack by their own heights; the vertical gravity offset is added per child
			// instead.
			childTop += lineHeight;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets a provisional size; setMeasuredDimension at the end replaces it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Inner width, the wrapping limit; it uses the same test as onLayout, so both passes split
		// rows the same way.
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		int maxLineWidth = 0;
		int currentLineWidth = 0;

		int lineHeight = 0;
		int measuredHeight = getPaddingTop();
		measuredHeight += getPaddingBottom();

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// The last child closes the final row, even when it is GONE, so that row's width and
			// height are counted.
			boolean lastChild = i == count - 1;

			if (child.getVisibility() == GONE) {
				if (lastChild) {
					maxLineWidth = Math.max(maxLineWidth, currentLineWidth);
					measuredHeight += lineHeight;
				}
				continue;
			}

			// The child.measure call below measures the child again with specs built from its
			// params, and those sizes are the ones used.
			measureChildWithMargins(child, widthMeasureSpec, currentLineWidth, heightMeasureSpec,
					measuredHeight);

			FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

			int widthMode;
			int widthSize;
			// MATCH_PARENT takes the inner width minus margins exactly, a fixed size is exact, and
			// WRAP_CONTENT may use up to the full inner width.
			if (params.width == LayoutParams.MATCH_PARENT) {
				widthMode = MeasureSpec.EXACTLY;
				widthSize = selfWidth - params.leftMargin - params.rightMargin;
			} else if (params.width >= 0) {
				widthMode = MeasureSpec.EXACTLY;
				widthSize = params.width;
			} else {
				widthMode = MeasureSpec.AT_MOST;
				widthSize = selfWidth;
			}

			int heightMode;
			int heightSize;
			if (params.height >= 0) {
				heightMode = MeasureSpec.EXACTLY;
				heightSize = params.height;
			} else {
				// An UNSPECIFIED parent height lets children with no fixed height pick any height.
				if (specHeightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = 0;
					heightMode = MeasureSpec.UNSPECIFIED;
				} else {
					heightSize = selfHeight;
					heightMode = MeasureSpec.AT_MOST;
				}
			}

			int widthMeasureSpecCopy = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
			int heightMeasureSpecCopy = MeasureSpec.makeMeasureSpec(heightSize, heightMode);


			child.measure(widthMeasureSpecCopy, heightMeasureSpecCopy);

			int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
			int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;


			int lineWidthCopy = currentLineWidth + childWidth;

			// The overflowing child opens the new row, so its width and height start that row's
			// totals.
			if (lineWidthCopy > selfWidth) { //start new line
				maxLineWidth = Math.max(maxLineWidth, currentLineWidth);
				measuredHeight += lineHeight;

				currentLineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				currentLineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}

			if (lastChild) {
				maxLineWidth = Math.max(maxLineWidth, currentLineWidth);
				measuredHeight += lineHeight;
			}
		}

		int width = getPaddingLeft() + maxLineWidth + getPaddingRight();

		// An EXACTLY width keeps the parent's size; otherwise the widest row plus padding is used,
		// e.g. rows 120 and 180 with padding 8 and 8 give 196.
		if (specWidthMode != MeasureSpec.EXACTLY) {
			selfWidth = width;
		} else {
			selfWidth = MeasureSpec.getSize(widthMeasureSpec);
		}

		// Unless EXACTLY, the height is the sum of row heights plus top and bottom padding.
		if (specHeightMode != MeasureSpec.EXACTLY) {
			selfHeight = measuredHeight;
		}

		setMeasuredDimension(selfWidth, selfHeight);
	}

	/**
	 * Sets the gravity flags
	 *
	 * @param gravity a combination of {@link Gravity#BOTTOM}, {@link Gravity#TOP},
	 * {@link Gravity#CENTER_HORIZONTAL}, {@link Gravity#CENTER_VERTICAL},
	 * {@link Gravity#LEFT}, {@link Gravity#RIGHT}, {@link Gravity#START}
	 * and {@link Gravity#END}
	 */
	@TargetApi(14)
	public void setGravity(int gravity) {
		// An unchanged value returns without a relayout; otherwise a missing axis is filled in,
		// e.g. BOTTOM alone is stored as BOTTOM|START.
		if (this.gravity != gravity) {
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.START;
			}

			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}
			this.gravity = gravity;
			requestLayout();
		}
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);

		try {
			// -1 when the attribute is absent; only positive values reach setGravity, so 0 also
			// keeps the default.
			int gravity = array.getInt(R.styleable.FlowLayout_flowGravity, -1);
			if (gravity > 0) {
				setGravity(gravity);
			}
		} finally {
			array.recycle();
		}
	}
}
