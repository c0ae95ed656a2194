package com.caldevio.kada.android.library.views.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a list loaded so far: the data of all loaded pages, in one list that stays the same
 * object, and the number of the page being loaded (1-based).
 */
public class ListPageInfo<T> {

    private final List<T> dataList = new ArrayList<T>();
    private int pageNumber = 1;
    private boolean hasMore = true;

    /**
     * The next page to load is the first one again.
     */
    public void goToHead() {
        pageNumber = 1;
        hasMore = true;
    }

    /**
     * Moves on to the next page; false, staying put, when there is no more.
     */
    public boolean prepareForNextPage() {
        if (!hasMore) {
            return false;
        }
        pageNumber++;
        return true;
    }

    /**
     * Goes back to the page before, after the next page failed to load.
     */
    public void rollbackOnFail() {
        if (pageNumber > 1) {
            pageNumber--;
        }
    }

    /**
     * Takes in a loaded page: the first page replaces the data, later pages are appended.
     */
    public void updateListInfo(List<T> page, boolean hasMore) {
        if (isFirstPage()) {
            dataList.clear();
        }
        if (page != null) {
            dataList.addAll(page);
        }
        this.hasMore = hasMore;
    }

    public boolean isFirstPage() {
        return pageNumber == 1;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }
}
