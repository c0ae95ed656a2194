/*
 * Grid layout manager that wraps child layout and scroll-state changes in a catch of Throwable and
 * logs the stack trace instead of letting the error reach the RecyclerView. Apart from that, it
 * behaves exactly like its superclass.
 */
package com.caldevio.kada.widget.support;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.caldevio.logger.LogHelper;

public class KdGridLayoutManager extends GridLayoutManager {
    public KdGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public KdGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public KdGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Catching Throwable also stops Errors; the layout pass simply ends at the point of
        // failure, and only the log shows that it happened.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Throwable t){
            LogHelper.printStackTrace(t);
        }

    }

    @Override
    public void onScrollStateChanged(int state) {
        // A failure while the scroll state changes is logged and the new state is not rethrown or
        // retried.
        try {
            super.onScrollStateChanged(state);
        }catch (Throwable t){
            LogHelper.printStackTrace(t);
        }
    }
}
