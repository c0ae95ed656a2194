/*
 * Builds one child view per adapter item whenever the adapter or its data changes, without
 * recycling, and onLayout places them side by side, shifted left by a scroll offset. Touches pass
 * through a GestureDetector before the children. It turns drags into offset changes, flings into a
 * Scroller run that computeScroll replays frame by frame, and confirmed taps into item clicks.
 * mMaxX, the furthest the offset may go, is computed in onLayout, so until the first layout it is
 * 0 and nothing scrolls.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways, for the short history rows of the home
 * pages. All the adapter's views are laid out; a tap on one is reported to the item click
 * listener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mDividerWidth;
    /**
     * The number of pixels the content is scrolled left, kept between 0 and mMaxX.
     */
    private int mOffsetX;
    private int mMaxX;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontialListView(Context context) {
        this(context, null);
    }

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Once a drag starts, this stops a scrolling parent from taking over the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which scrolls the content left
                // by the same amount.
                scrollToOffset(mOffsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has a negative velocity but
                // must raise the offset. The run is bounded to 0..mMaxX.
                mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position because fillViews adds every
                        // item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setDividerWidth(int dividerWidth) {
        mDividerWidth = dividerWidth;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOffsetX = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at the position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left plus the current offset is its position in the content, so scrolling
            // to that offset brings the child to the view's left edge.
            scrollToOffset(getChildAt(position).getLeft() + mOffsetX);
        }
    }

    private void fillViews() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params fall back to their natural width and the full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout avoids a layout request for each child; a single request follows
                // after the loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    private void scrollToOffset(int offsetX) {
        int clamped = Math.max(0, Math.min(offsetX, mMaxX));
        // When the clamped offset does not change, for example when dragging further at either
        // end, no relayout is requested.
        if (clamped != mOffsetX) {
            mOffsetX = clamped;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Children with a fixed width are measured to that width; the rest are measured at
            // their natural width with no limit.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(childWidthSpec, heightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Unless given an exact height, the row is as tall as its tallest child plus padding,
            // capped by any AT_MOST limit. Its width always takes the spec's size.
            height = maxChildHeight + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft() - mOffsetX;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + childWidth, getPaddingTop() + child.getMeasuredHeight());
            x += childWidth + mDividerWidth;
            // The divider is counted only between children. For example, five 100px children with
            // 10px dividers make 540px, and with 300px inside the padding, mMaxX is 240.
            contentWidth += childWidth + (i > 0 ? mDividerWidth : 0);
        }
        mMaxX = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // After the data shrinks, the offset may be past the new end. It is pulled back to the
        // end, and the children already placed are shifted right by the difference.
        if (mOffsetX > mMaxX) {
            int shift = mOffsetX - mMaxX;
            mOffsetX = mMaxX;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(shift);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves the offset to the scroller's position and asks for another frame
            // until the fling ends.
            scrollToOffset(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGestureDetector.onTouchEvent(ev);
        // The detector sees every event, even ones a child consumes, and the event counts as
        // handled if either the detector or the children handled it.
        return super.dispatchTouchEvent(ev) || handled;
    }
}
