/*
 * Supplies a LoadMoreGridView as the refreshable child and keeps its load-more state in step with
 * the container, so that the listener, mode changes and stop calls are applied to both the
 * container and the grid. The grid reports scrolling to this object, which passes each callback on
 * to the base class.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.pullToRefresh.LoadMoreGridView;
import com.handmark.pulltorefresh.library.swipeRefreshLayout.SwipeRefreshAdapterViewBase;

public class PullToRefreshGridView extends SwipeRefreshAdapterViewBase {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return init(context, attrs);
    }

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs during the base constructor, so it may only use its arguments and this;
     * registering this as the scroll listener is what feeds onScroll and onScrollStateChanged
     * below.
     */
    protected LoadMoreGridView init(Context context, AttributeSet attrs) {
        LoadMoreGridView refreshableView = new LoadMoreGridView(context, attrs);
        refreshableView.setOnScrollListener(this);
        return refreshableView;
    }

    @Override
    public LoadMoreGridView getRefreshableView() {
        // The cast holds because createRefreshableView here returns the LoadMoreGridView built by
        // init.
        return (LoadMoreGridView) refreshableView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void setOnRefreshListener(PullRefreshListener refreshListener) {
        // The container keeps the listener for pull-down refresh, and the grid is given the same
        // listener for loading more.
        super.setOnRefreshListener(refreshListener);
        ((LoadMoreGridView) refreshableView).setOnRefreshListener(refreshListener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void stopLoadingMore() {
        // This resets the grid's load-more state, while the pull-down spinner is controlled
        // separately through stopRefreshing.
        super.stopLoadingMore();
        ((LoadMoreGridView) refreshableView).stopLoadMore();
    }

    /**
     * 删除加载更多
     */
    @Override
    public void removePullFromEnd() {
        super.removePullFromEnd();
        ((LoadMoreGridView) refreshableView).setPullLoadEnable(false);
    }

    /**
     * 添加加载更多
     */
    @Override
    public void addPullFromEnd() {
        super.addPullFromEnd();
        ((LoadMoreGridView) refreshableView).setPullLoadEnable(true);
    }

    @Override
    public void setMode(Mode mode) {
        // The base call first sets the pull-down gesture, and load-more on the grid is then
        // enabled exactly for BOTH and PULL_FROM_END; for example, PULL_FROM_START leaves
        // pull-down on and load-more off.
        super.setMode(mode);
        switch (mode) {
            case BOTH:
                ((LoadMoreGridView) refreshableView).setPullLoadEnable(true);
                break;
            case DISABLED:
                ((LoadMoreGridView) refreshableView).setPullLoadEnable(false);
                break;
            case PULL_FROM_END:
                ((LoadMoreGridView) refreshableView).setPullLoadEnable(true);
                break;
            case PULL_FROM_START:
                ((LoadMoreGridView) refreshableView).setPullLoadEnable(false);
                break;
        }
    }

}
