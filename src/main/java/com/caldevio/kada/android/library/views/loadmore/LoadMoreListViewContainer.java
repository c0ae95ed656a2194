/*
 * Adds paging to a list view declared inside this layout. Once inflation is done, it finds the
 * list, adds a footer text row, and takes over the list's scroll listener. Reaching the last row,
 * or tapping the footer, calls the LoadMoreHandler. The caller then reports back through
 * loadMoreFinish or loadMoreError, and those calls update the loading, hasMore and listEmpty flags
 * that guard the next request and set the footer's text. The caller's own scroll listener keeps
 * getting every event through setOnScrollListener.
 */
package com.caldevio.kada.android.library.views.loadmore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the list view laid out inside it. Scrolling to the last item (or a click on the footer)
 * asks the handler for the next page; the footer below the list shows loading, the end of the
 * list or an error.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    /**
     * The first AbsListView child found at inflation. The footer is attached only when this is a
     * ListView.
     */
    private AbsListView listView;
    private TextView footerView;
    /**
     * The caller's listener. The container keeps the list's own listener slot and forwards each
     * event here first.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private LoadMoreHandler loadMoreHandler;

    private boolean loadMoreEnabled = true;
    private boolean autoLoadMore = true;
    private boolean showLoadingForFirstPage = false;
    /**
     * True from a request until loadMoreFinish or loadMoreError. This way the many onScroll events
     * at the end of the list reach the handler only once.
     */
    private boolean loading;
    private boolean hasMore = true;
    /**
     * Starts true, so the first request shows no loading footer unless showLoadingForFirstPage is
     * set. Each loadMoreFinish replaces it.
     */
    private boolean listEmpty = true;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the list must be a direct child in the layout.
        // footerView exists only from here on, and setters that touch it need inflation to be
        // finished first.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                listView = (AbsListView) getChildAt(i);
                break;
            }
        }
        footerView = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToPerformLoadMore();
            }
        });
        // Added as a non-selectable row. The footer stays in the adapter's count even while
        // hidden.
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(footerView, null, false);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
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
                // The footer (and any header) rows alone are no list yet: the first page is still to come.
                int extraRows = listView instanceof ListView
                        ? ((ListView) listView).getHeaderViewsCount() + ((ListView) listView).getFooterViewsCount() : 0;
                // Example with one footer and no header: 10 rows give a totalItemCount of 11. With
                // firstVisibleItem 5 and 6 rows visible, 5 + 6 >= 11, so a load starts.
                if (autoLoadMore && totalItemCount > extraRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    tryToPerformLoadMore();
                }
            }
        });
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    private void tryToPerformLoadMore() {
        if (!loadMoreEnabled || loading || !hasMore || loadMoreHandler == null) {
            return;
        }
        // Set before the handler runs, so a handler that finishes at once and calls loadMoreFinish
        // clears it in the right order.
        loading = true;
        if (!listEmpty || showLoadingForFirstPage) {
            showFooter("加载中...");
        }
        loadMoreHandler.onLoadMore(this);
    }

    private void showFooter(String text) {
        footerView.setText(text);
        footerView.setVisibility(VISIBLE);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Disabling hides the footer. Enabling again shows nothing until the next load state.
        if (!enabled) {
            footerView.setVisibility(GONE);
        }
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        showLoadingForFirstPage = showLoading;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        listEmpty = emptyResult;
        this.hasMore = hasMore;
        // An empty result, or paging switched off, hides the footer. With no more pages, the end
        // text stays visible. Otherwise auto mode hides the footer, and manual mode shows the tap
        // prompt, whose click calls tryToPerformLoadMore.
        if (!loadMoreEnabled || emptyResult) {
            footerView.setVisibility(GONE);
        } else if (!hasMore) {
            showFooter("没有更多了");
        } else if (autoLoadMore) {
            footerView.setVisibility(GONE);
        } else {
            showFooter("点击加载更多");
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        // hasMore is kept as it was, so tapping the error footer asks the handler again through
        // tryToPerformLoadMore.
        loading = false;
        if (loadMoreEnabled) {
            showFooter(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
        }
    }

    public void setFootTextColor(int color) {
        footerView.setTextColor(color);
    }
}
