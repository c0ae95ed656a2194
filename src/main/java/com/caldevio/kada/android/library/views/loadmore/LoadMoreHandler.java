package com.caldevio.kada.android.library.views.loadmore;

/**
 * Asked by a LoadMoreContainer to load the next page.
 */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer container);
}
