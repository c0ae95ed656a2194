/*
 * Runs one paged query per doQueryData call against a PaginationUrlAPI and reports it to its
 * Listener list. The query sends the page number from the page info and the fixed page size as
 * string parameters. All three answers of the handler are posted to the main looper. There the
 * page is stored with setRequestResult or the load is marked failed with setRequestFail, and then
 * the listeners are told. A cached first page is stored without telling the listeners.
 */
package com.caldevio.kada.main.common;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.views.list.ListPageInfo;
import com.caldevio.kada.android.library.views.list.PagedListDataModel;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.main.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list loaded page by page from a paginated API: each query asks for pagingNumber (1-based) and
 * pagingSize. A cached first page is shown before the network answers. Listeners hear when a load
 * begins, completes or fails.
 */
public class DataListModel extends PagedListDataModel<BaseModel> {

    public interface Listener {
        void onLoadBegin(DataListModel dataListModel, boolean firstPage);

        void onLoadComplete(DataListModel dataListModel, boolean firstPage, List<BaseModel> newData, boolean hasMore);

        void onErrorOccurred(boolean firstPage, int errCode, String errMsg);
    }

    private final API.PaginationUrlAPI api;
    private final int pageSize;
    /**
     * Listeners in the order they were added; null and duplicate adds are ignored, and each
     * dispatch walks a copy so a listener may unregister itself while being called.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();

    public DataListModel(API.PaginationUrlAPI api, int pageSize) {
        super(new ListPageInfo<BaseModel>());
        this.api = api;
        this.pageSize = pageSize;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setNeedCache(boolean needCache) {
        api.setNeedCache(needCache);
    }

    @Override
    protected void doQueryData() {
        // Captured when the query is sent; every answer of this query reports this value even if
        // the page info has moved on.
        final boolean firstPage = mListPageInfo.isFirstPage();
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onLoadBegin(this, firstPage);
        }
        Map<String, String> params = new HashMap<String, String>();
        // For page number 2 and pageSize 20 the query carries pagingNumber "2" and pagingSize
        // "20".
        params.put("pagingNumber", String.valueOf(mListPageInfo.getPageNumber()));
        params.put("pagingSize", String.valueOf(pageSize));
        // the answers come on the HTTP worker thread; the list screens take them on the main thread
        api.get(params, new API.CachedResponseHandler<PaginationData<BaseModel>>() {
            @Override
            public void onFirstLoadFromCache(final PaginationData<BaseModel> response) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is applied only if this query was for the first page and the
                        // list is still on it when the post runs, so a late cache copy cannot land
                        // on a later page. It takes hasMore from the response, unlike onSuccess.
                        if (firstPage && response != null && mListPageInfo.isFirstPage()) {
                            setRequestResult(response.getList(), response.hasMore());
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final PaginationData<BaseModel> response) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<BaseModel> page = response != null && response.getList() != null
                                ? response.getList() : new ArrayList<BaseModel>();
                        // Any non-empty page sets hasMore, so the list ends only on an empty page;
                        // a null response or list counts as empty.
                        boolean hasMore = !page.isEmpty();
                        setRequestResult(page, hasMore);
                        for (Listener listener : new ArrayList<Listener>(listeners)) {
                            listener.onLoadComplete(DataListModel.this, firstPage, page, hasMore);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setRequestFail();
                        for (Listener listener : new ArrayList<Listener>(listeners)) {
                            listener.onErrorOccurred(firstPage, code, message);
                        }
                    }
                });
            }
        });
    }
}
