/*
 * Places children left to right in rows, starting a new row when the next child would pass the
 * available width, with a search_text_margin gap between children and between rows. onMeasure and
 * onLayout repeat the same wrapping arithmetic, so a change to the rule in one needs the same
 * change in the other. The measured height counts at most three rows, while onLayout positions
 * every child.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;

public class CustomLayout extends ViewGroup
{

	private static final String TAG = "CustomLayout";

	public CustomLayout(Context context)
	{
		super(context);

	}

	public CustomLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        int width = MeasureSpec.getSize(widthMeasureSpec);
		// dh is the horizontal gap and dv the vertical one; both read the same dimension.
		int dh = getResources().getDimensionPixelOffset(R.dimen.search_text_margin);
		int dv = getResources().getDimensionPixelOffset(R.dimen.search_text_margin);

		int childTotalWidth = 0;
		int childrenCount = getChildCount();
		int childHeightInflateCount = 0;
		int viewHeightExcludePadding =0;
		for (int i = 0; i < childrenCount; i++)
		{
			View child = getChildAt(i);
			int unspecifiedSpec = MeasureSpec.UNSPECIFIED;
            // Passing UNSPECIFIED as the whole spec means no limit, so each child takes its
            // preferred size whatever this layout's width.
            child.measure(unspecifiedSpec, unspecifiedSpec);
			int childMeasuredWidth = child.getMeasuredWidth();
			int childMeasuredHeight = child.getMeasuredHeight();


			childTotalWidth += (dh + childMeasuredWidth);
			// Every row's height comes from the current child, so rows are treated as equally
			// tall; with dv 10 and height 40 the first row gives 0*50+50 = 50, the second 100.
			viewHeightExcludePadding = (childHeightInflateCount * (dv + childMeasuredHeight) + dv + childMeasuredHeight);

			// The total adds one gap per child, so one dh is taken off; with width 300, dh 10 and
			// three 100-wide children, the third gives 330-10 = 320 > 300 and wraps.
			if (childTotalWidth - dh > width)
			{
				childHeightInflateCount++;
				viewHeightExcludePadding = (childHeightInflateCount * (dv + childMeasuredHeight) + dv + childMeasuredHeight);
				childTotalWidth = dh + childMeasuredWidth;
			}
			// Height is capped at three rows; remaining children are still measured
			if(childHeightInflateCount >= 2){
				viewHeightExcludePadding = (2 * (dv + childMeasuredHeight) + dv + childMeasuredHeight);
			}
		}
        // The width is the spec size in any mode; with no children the height is 0.
        setMeasuredDimension(width, viewHeightExcludePadding);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		//已测量出子view的宽高，这个函数里是对子控件进行布局
		int childrencount = getChildCount();
		int dh = getResources().getDimensionPixelOffset(R.dimen.search_text_margin);
		int dv = getResources().getDimensionPixelOffset(R.dimen.search_text_margin);
		int leftMoveForChildWidth = 0;
		int childHeightInflateCount = 0;
		for (int i = 0; i < childrencount; i++)
		{
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();

			leftMoveForChildWidth += (dh + width);
			// Row n has its bottom at (n+1)*(dv+height), so even the first row has top dv, leaving
			// a gap above it.
			int topMoveForChildHeight = (childHeightInflateCount * (dv + height) + dv + height);

			// Uses the width actually granted, r - l, which matches onMeasure only when the parent
			// grants the measured width.
			if (leftMoveForChildWidth - dh > r - l)
			{
				childHeightInflateCount++;
				topMoveForChildHeight = (childHeightInflateCount * (dv + height) + dv + height);
				leftMoveForChildWidth = dh + width;
			}

			// Left edge is the running total minus the width and trailing gap, so the first child
			// starts at 0 with no leading gap.
			int leftPositionForView = leftMoveForChildWidth - width - dh;
			int rightPositionForView = leftMoveForChildWidth - dh;
			int bottomPositionForView = topMoveForChildHeight;
			int topPositionForView = topMoveForChildHeight - height ;

			// No row cap applies here, so a fourth row gets bottom 4*(dv+height), below the
			// three-row measured height.
			child.layout(leftPositionForView, topPositionForView, rightPositionForView, bottomPositionForView);
		}
	}
}
