/*
 * Adds the load-more trigger to a ListView, with a text footer that the trigger's onLoadingChanged
 * hook adds when loading starts and removes on stop. It also records where a gesture began while
 * the list was at its top, for code that reads getFirstLoaction.
 */
package com.handmark.pulltorefresh.library.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * ListView that asks its listener for more when it is scrolled to its last item, showing a
 * loading footer until stopLoadMore.
 */
public class LoadMoreListView extends ListView {

    private final LoadMoreTrigger trigger;
    private final TextView footerView;
    /**
     * Y of the touch that started the current gesture with the list at its top, or -1.
     */
    private float firstLocation = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        // 12 dp in pixels, for example 36 at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("加载中...");
        trigger = new LoadMoreTrigger() {
            @Override
            void onLoadingChanged(boolean loading) {
                if (loading) {
                    // The footer is not selectable; adding it raises the item count by one, but
                    // the trigger's loading flag keeps a second load from starting until stop.
                    addFooterView(footerView, null, false);
                } else {
                    removeFooterView(footerView);
                }
            }
        };
        super.setOnScrollListener(trigger);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        trigger.setOuterListener(listener);
    }

    public void setOnRefreshListener(PullToRefreshBase.PullRefreshListener listener) {
        trigger.setListener(listener);
    }

    public void setPullLoadEnable(boolean enable) {
        trigger.setEnabled(enable);
    }

    public void stopLoadMore() {
        trigger.stop();
    }

    public float getFirstLoaction() {
        return firstLocation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // At top: the first position shows and its view starts at or below the list's top
            // edge; an empty list counts as at top.
            boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            firstLocation = atTop ? ev.getY() : -1;
        }
        // Set before dispatch and cleared after it, so handlers of both the DOWN and the UP or
        // CANCEL see the value.
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            firstLocation = -1;
        }
        return handled;
    }
}
