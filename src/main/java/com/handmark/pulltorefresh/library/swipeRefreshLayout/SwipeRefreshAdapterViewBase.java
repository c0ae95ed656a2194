package com.handmark.pulltorefresh.library.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * PullToRefreshBase around a list or grid: pull-down refresh comes from the SwipeRefreshLayout,
 * load-more from the inner view. It listens to the inner view's scrolling and passes it on to the
 * listener set with setOnScrollListener.
 */
public abstract class SwipeRefreshAdapterViewBase extends PullToRefreshBase<View> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener onScrollListener;

    public SwipeRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public SwipeRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        ((AbsListView) refreshableView).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((AbsListView) refreshableView).setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Ends both a pull-down refresh and a load-more.
     */
    public void onRefreshComplete() {
        stopRefreshing();
        stopLoadingMore();
    }

    /**
     * The page asked for by load-more has come.
     */
    public void loadComplete() {
        stopLoadingMore();
    }

    /**
     * Everything is loaded: load-more ends and stays off.
     */
    public void loadAll() {
        stopLoadingMore();
        removePullFromEnd();
    }

    /**
     * Load-more is available again, as after a refresh.
     */
    public void resetLoading() {
        stopLoadingMore();
        addPullFromEnd();
    }
}
