package com.caldevio.kada.main.common;

import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.main.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pages of an ApiRequests.ApiRequest, pageSize items each. The first page is shown
 * from the request's cache while the fresh copy is on its way.
 */
public class CachedRequestLoader extends ApiDataLoader {

    protected final ApiRequests.ApiRequest request;
    protected final int pageSize;

    public CachedRequestLoader(ApiRequests.ApiRequest request, int pageSize) {
        super(null, pageSize);
        this.request = request;
        this.pageSize = pageSize;
    }

    @Override
    protected void onLoad() {
        final boolean firstPage = getListPageInfo().isFirstPage();
        loadBegun(firstPage);
        request.setPage(getListPageInfo().getPageNumber(), pageSize);
        send(new ApiRequests.ListDataCallback<Object>() {
            private boolean cacheShown;
            private boolean freshShown;

            @Override
            public void onCache(Object data) {
                List<BaseModel> items = itemsOf(data);
                // The cache is read on a worker thread, so its copy can come after the fresh one: it is older then.
                if (!freshShown && firstPage && getListPageInfo().isFirstPage() && !items.isEmpty()) {
                    cacheShown = true;
                    setRequestResult(items, true);
                }
            }

            @Override
            public void onSuccess(Object response) {
                freshShown = true;
                List<BaseModel> items = itemsOf(response);
                if (cacheShown) {
                    // The fresh first page replaces the cached one instead of following it.
                    getDataHolder().reset();
                }
                setRequestResult(items, !items.isEmpty());
                loadSucceeded(firstPage, items, !items.isEmpty());
            }

            @Override
            public void onFailure(int code, String message) {
                setRequestFail();
                loadFailed(firstPage, code, message);
            }
        });
    }

    protected void send(ApiRequests.ListDataCallback<Object> callback) {
        request.load(callback);
    }

    /**
     * The models of a list response, which comes as a List, a ResultList or a PaginationData.
     */
    @SuppressWarnings("unchecked")
    static List<BaseModel> itemsOf(Object data) {
        List<BaseModel> items = null;
        if (data instanceof List) {
            items = (List<BaseModel>) data;
        } else if (data instanceof ResultList) {
            items = ((ResultList<BaseModel>) data).getItems();
        } else if (data instanceof PaginationData) {
            items = ((PaginationData<BaseModel>) data).getList();
        }
        return items != null ? items : new ArrayList<BaseModel>();
    }
}
