/*
 * Staggered grid layout manager that catches any Throwable from scroll-state changes and
 * horizontal scrolling, logs it, and carries on. All other behaviour comes unchanged from the
 * superclass.
 */
package com.caldevio.kada.widget.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.caldevio.logger.LogHelper;

public class KdStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public KdStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public KdStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // An error here is logged and dropped, and the state change is not retried.
        try {
            super.onScrollStateChanged(state);
        }catch (Throwable t){
            LogHelper.printStackTrace(t);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        }catch (Throwable t){
            LogHelper.printStackTrace(t);
        }
        return 0;
    }
}
