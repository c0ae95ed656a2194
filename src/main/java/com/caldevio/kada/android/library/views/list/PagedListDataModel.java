package com.caldevio.kada.android.library.views.list;

import java.util.List;

/**
 * A list loaded page by page. Subclasses fetch the current page of the ListPageInfo in
 * doQueryData and hand it back through setRequestResult, which tells the handler.
 */
public abstract class PagedListDataModel<T> {

    public interface PagedListDataHandler {
        void onPageDataLoaded(PagedListDataModel dataModel, ListPageInfo<?> listPageInfo, List<?> dataLoaded);
    }

    protected ListPageInfo<T> mListPageInfo;
    private PagedListDataHandler mPagedListDataHandler;

    public PagedListDataModel(ListPageInfo<T> listPageInfo) {
        mListPageInfo = listPageInfo;
    }

    public void setPageListDataHandler(PagedListDataHandler handler) {
        mPagedListDataHandler = handler;
    }

    public ListPageInfo<T> getListPageInfo() {
        return mListPageInfo;
    }

    protected abstract void doQueryData();

    public void queryFirstPage() {
        mListPageInfo.goToHead();
        doQueryData();
    }

    public void queryNextPage() {
        if (mListPageInfo.prepareForNextPage()) {
            doQueryData();
        }
    }

    /**
     * The current page has loaded: it goes into the ListPageInfo and to the handler.
     */
    public void setRequestResult(List<T> dataList, boolean hasMore) {
        mListPageInfo.updateListInfo(dataList, hasMore);
        if (mPagedListDataHandler != null) {
            mPagedListDataHandler.onPageDataLoaded(this, mListPageInfo, dataList);
        }
    }

    protected void setRequestFail() {
        mListPageInfo.rollbackOnFail();
    }
}
