/*
 * Linear layout manager whose smooth scroll brings the target item to the start of the list and
 * caps how long a long scroll takes. smoothScrollToPosition builds a one-off LinearSmoothScroller,
 * sets the target position on it and hands it to startSmoothScroll.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.KdLinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class StoryDetailScrollLinearLayoutManager extends KdLinearLayoutManager {

    public StoryDetailScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public StoryDetailScrollLinearLayoutManager(Context context, @RecyclerView.Orientation int
            orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public StoryDetailScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction comes from the layout manager itself, so its orientation
                        // and reverse layout are honored.
                        return StoryDetailScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
//                        这里返回的速度，不是正常速度。数值越大，速度越慢
                        return super.calculateSpeedPerPixel(displayMetrics);
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        if (dx > 500) {
                            dx = 500;//这里强制减少滑动时间，防止一次性距离太多，滑动时间太久，视觉效果太差
                        }
                        return super.calculateTimeForScrolling(dx);
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
