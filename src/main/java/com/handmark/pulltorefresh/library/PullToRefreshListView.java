/*
 * Supplies a LoadMoreListView with overscroll turned off as the refreshable child. It mirrors the
 * listener, mode and stop calls onto that list, so that the container's pull-down refresh and the
 * list's load-more stay in step.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.pullToRefresh.LoadMoreListView;
import com.handmark.pulltorefresh.library.swipeRefreshLayout.SwipeRefreshAdapterViewBase;

public class PullToRefreshListView extends SwipeRefreshAdapterViewBase {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return init(context, attrs);
    }


    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is called from the base constructor before this class's fields exist; this object is
     * registered as the scroll listener, and the scroll callbacks land in an inherited
     * implementation.
     */
    protected LoadMoreListView init(Context context, AttributeSet attrs) {
        LoadMoreListView refreshableView = new LoadMoreListView(context, attrs);
        refreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);   //关闭过度滚动
        refreshableView.setOnScrollListener(this);
        return refreshableView;
    }

    /**
     * The flag has no effect.
     */
    public void setShowIndicator(boolean b) {
        // do nothing
    }

    /**
     * 停止加载更多
     */
    @Override
    public void stopLoadingMore() {
        super.stopLoadingMore();
        ((LoadMoreListView) refreshableView).stopLoadMore();
    }


    /**
     * 删除加载更多
     */
    @Override
    public void removePullFromEnd() {
        // The list's load-more is set directly, whatever mode the base ends up in; for example,
        // adding from PULL_FROM_END keeps the mode but still enables load-more.
        super.removePullFromEnd();
        ((LoadMoreListView) refreshableView).setPullLoadEnable(false);
    }

    /**
     * 添加加载更多
     */
    @Override
    public void addPullFromEnd() {
        super.addPullFromEnd();
        ((LoadMoreListView) refreshableView).setPullLoadEnable(true);
    }

    @Override
    public void setOnRefreshListener(PullRefreshListener refreshListener) {
        // Both need the listener: the container calls onRefresh on pull-down, and the list is
        // handed the same listener for loading more.
        super.setOnRefreshListener(refreshListener);
        ((LoadMoreListView) refreshableView).setOnRefreshListener(refreshListener);
    }

    @Override
    public LoadMoreListView getRefreshableView() {
        return (LoadMoreListView) refreshableView;
    }

    @Override
    public void setMode(Mode mode) {
        // After the base sets the pull-down gesture, load-more on the list is on only for BOTH and
        // PULL_FROM_END.
        super.setMode(mode);
        switch (mode) {
            case BOTH:
                ((LoadMoreListView) refreshableView).setPullLoadEnable(true);
                break;
            case DISABLED:
                ((LoadMoreListView) refreshableView).setPullLoadEnable(false);
                break;
            case PULL_FROM_END:
                ((LoadMoreListView) refreshableView).setPullLoadEnable(true);
                break;
            case PULL_FROM_START:
                ((LoadMoreListView) refreshableView).setPullLoadEnable(false);
                break;
        }
    }

}
