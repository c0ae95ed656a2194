/*
 * Wraps a subclass-supplied child view in a FrameLayout inside a SwipeRefreshLayout, whose own
 * pull-down gesture drives refresh while the child is meant to handle loading more at the end. The
 * constructor creates and attaches the child, routes the layout's refresh callback to onRefresh
 * and applies PULL_FROM_START. The mode field records which gestures are allowed, and only setMode
 * also switches the pull-down gesture on or off.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 基于 SwipeRefreshLayout 的刷新控件：
 * 下拉刷新由外层的 SwipeRefreshLayout 处理，上拉加载更多交给子类内部的可刷新 View 处理
 *
 * @param <T>
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private int touchSlop;
    private float initialDownY;
    protected PullRefreshListener refreshListener = null;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The child must exist before setMode runs, since subclass overrides of setMode cast and use
     * it; because this is called from the constructor, createRefreshableView runs before subclass
     * fields are initialized.
     */
    private void init(Context context, AttributeSet attrs) {
        refreshableView = createRefreshableView(context, attrs);
        attachRefreshableView(context, refreshableView);
        // Passing this selects the SwipeRefreshLayout overload, because this class implements its
        // OnRefreshListener, so pull-down events reach onRefresh below.
        setOnRefreshListener(this);
        setMode(Mode.PULL_FROM_START);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 用一个 FrameLayout 包住可刷新的 View，再加到 SwipeRefreshLayout 里
     */
    private void attachRefreshableView(Context context, T refreshableView) {
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(wrapper , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected FrameLayout wrapper;
    protected T refreshableView;

    public T getRefreshableView() {
        return refreshableView;
    }

    protected Mode mode;

    /**
     * Re-enabling first and then disabling for DISABLED and PULL_FROM_END leaves the pull-down
     * gesture on only for BOTH and PULL_FROM_START.
     */
    public void setMode(Mode mode) {
        setEnabled(true);
        switch (mode) {
            case BOTH:		break;
            case DISABLED:  setEnabled(false);				break;
            case PULL_FROM_END: setEnabled(false);			break;
            case PULL_FROM_START:	break;
        }
        this.mode = mode;
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * 停止加载更多，由子类实现
     */
    public void stopLoadingMore() {
    }

    /**
     * 删除加载更多
     */
    public void removePullFromEnd() {
        // BOTH becomes PULL_FROM_START and PULL_FROM_END becomes DISABLED; setEnabled is not
        // called, so the pull-down gesture keeps its current state.
        if ((this.mode == Mode.BOTH) || (this.mode == Mode.PULL_FROM_START)) {
            this.mode = Mode.PULL_FROM_START;
        } else {
            this.mode = Mode.DISABLED;
        }
    }

    /**
     * 添加加载更多
     */
    public void addPullFromEnd() {
        // DISABLED becomes PULL_FROM_END, while PULL_FROM_END is left unchanged.
        if ((this.mode == Mode.BOTH) || (this.mode == Mode.PULL_FROM_START)) {
            this.mode = Mode.BOTH;
        } else if (this.mode == Mode.DISABLED) {
            this.mode = Mode.PULL_FROM_END;
        }
    }

    @Override
    public void onRefresh() {
        // Without a listener, a pull-down refresh is reported nowhere.
        if (refreshListener != null)
            refreshListener.onRefresh();
    }


    public void setOnRefreshListener(PullRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);


    @Override
    public void onRestoreInstanceState(Parcelable state) {		//恢复状态时出现的异常直接忽略
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
        }
    }

    /**
     * onLoadMore is for the child's end-of-content loading; this class never calls it itself.
     */
    public interface PullRefreshListener<V extends View> {
        /**
         * 下拉刷新
         */
        void onRefresh();

        void onLoadMore();

    }

    /**
     * PULL_FROM_START 只允许下拉刷新，PULL_FROM_END 只允许加载更多
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

}
