package com.caldevio.kada.android.library.views.list;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.List;

/**
 * The items of a list with its paging state. After reset, the next page a loader delivers is a
 * refresh: isRefreshing stays true until the list owner calls finishRefreshing.
 */
public class DataHolder<T> extends ListPageInfo<T> {

    private boolean refreshing;
    private final DataSetObservable observable = new DataSetObservable();

    public List<T> getList() {
        return getDataList();
    }

    /**
     * Starts again from the first page; the next delivered page replaces the items.
     */
    public void reset() {
        goToHead();
        refreshing = true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void addData(List<T> items, boolean hasMore) {
        if (items != null) {
            getDataList().addAll(items);
        }
        setHasMore(hasMore);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Tells the registered observers (the adapters showing these items) that the items changed.
     */
    public void notifyDataChanged() {
        observable.notifyChanged();
    }
}
