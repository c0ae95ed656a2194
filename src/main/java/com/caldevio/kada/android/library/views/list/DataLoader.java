package com.caldevio.kada.android.library.views.list;

import java.util.List;

/**
 * A paged list whose pages onLoad fetches into its DataHolder; each page delivered goes to the
 * listener together with the holder.
 */
public abstract class DataLoader<T> extends PagedListDataModel<T> {

    public interface DataLoaderListener {
        void onDataLoaded(DataLoader dataLoader, DataHolder<?> dataHolder, List<?> data);
    }

    public DataLoader(DataHolder<T> dataHolder) {
        super(dataHolder);
    }

    public DataHolder<T> getDataHolder() {
        return (DataHolder<T>) getListPageInfo();
    }

    public void setListener(final DataLoaderListener listener) {
        if (listener == null) {
            setPageListDataHandler(null);
            return;
        }
        setPageListDataHandler(new PagedListDataHandler() {
            @Override
            public void onPageDataLoaded(PagedListDataModel dataModel, ListPageInfo<?> listPageInfo, List<?> dataLoaded) {
                listener.onDataLoaded(DataLoader.this, getDataHolder(), dataLoaded);
            }
        });
    }

    /**
     * Loads the first page again; it replaces what the holder had.
     */
    public void refresh() {
        getDataHolder().reset();
        queryFirstPage();
    }

    public void loadMore() {
        queryNextPage();
    }

    /**
     * Delivers a page that did not come from onLoad.
     */
    public void setData(List<T> data, boolean hasMore) {
        setRequestResult(data, hasMore);
    }

    @Override
    protected final void doQueryData() {
        onLoad();
    }

    /**
     * Fetches the holder's current page and hands it to setRequestResult (or setRequestFail).
     */
    protected abstract void onLoad();
}
