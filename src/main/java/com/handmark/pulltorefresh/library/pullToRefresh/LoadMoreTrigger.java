/*
 * Sits between an AbsListView and two listeners: each scroll callback goes first to the outer
 * listener, then onScroll checks whether the last item shows. The loading flag is set before
 * onLoadMore runs and cleared only by stop, which setEnabled(false) also calls; each change goes
 * through onLoadingChanged.
 */
package com.handmark.pulltorefresh.library.pullToRefresh;

import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Scroll listener of the load-more views: passes scrolling on to the outer listener and, when
 * the last item shows, calls onLoadMore once until stop.
 */
class LoadMoreTrigger implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener outerListener;
    private PullToRefreshBase.PullRefreshListener listener;
    /**
     * False until setEnabled(true), so nothing loads before that.
     */
    private boolean enabled;
    private boolean loading;

    void setOuterListener(AbsListView.OnScrollListener outerListener) {
        this.outerListener = outerListener;
    }

    void setListener(PullToRefreshBase.PullRefreshListener listener) {
        this.listener = listener;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    void stop() {
        // Only a real change reaches the hook, so a footer is never removed twice.
        if (loading) {
            loading = false;
            onLoadingChanged(false);
        }
    }

    /**
     * Hook for a view that shows the loading state.
     */
    void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerListener != null) {
            outerListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerListener != null) {
            outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With 20 items, first visible 15 and 5 visible, 15 + 5 >= 20 fires; an empty list never
        // does.
        if (enabled && !loading && listener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadingChanged(true);
            listener.onLoadMore();
        }
    }
}
