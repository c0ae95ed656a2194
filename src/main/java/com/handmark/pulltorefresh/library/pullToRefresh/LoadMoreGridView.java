/*
 * Wires a LoadMoreTrigger into the header grid: the constructor installs it as the grid's scroll
 * listener, and the public methods hand it the outer scroll listener, the load-more listener, the
 * enabled flag and stop.
 */
package com.handmark.pulltorefresh.library.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.GridViewWithHeaderAndFooter;

/**
 * GridView that asks its listener for more when it is scrolled to its last item.
 */
public class LoadMoreGridView extends GridViewWithHeaderAndFooter {

    private final LoadMoreTrigger trigger = new LoadMoreTrigger();

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is needed because the override below only stores a listener inside the trigger.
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
}
