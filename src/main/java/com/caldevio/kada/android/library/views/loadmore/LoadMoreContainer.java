package com.caldevio.kada.android.library.views.loadmore;

/**
 * A list wrapper that asks its LoadMoreHandler for the next page when the end of the list is
 * reached, and shows the state of that load below the list.
 */
public interface LoadMoreContainer {

    void setLoadMoreEnabled(boolean enabled);

    void setShowLoadingForFirstPage(boolean showLoading);

    void setAutoLoadMore(boolean autoLoadMore);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * The page asked for has come: emptyResult when the whole list is empty.
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
