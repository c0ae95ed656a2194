package com.caldevio.kada.main.common;

import com.caldevio.kada.android.library.views.list.DataHolder;
import com.caldevio.kada.android.library.views.list.DataLoader;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.main.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pages of an API.ModelRequest, pageSize items each, and tells its callbacks when a
 * load begins, succeeds or fails. Loaders of other requests extend it to tell the same callbacks.
 */
public class ApiDataLoader extends DataLoader<BaseModel> {

    public interface ApiLoadCallback {
        void onLoadBegin(ApiDataLoader apiDataLoader, boolean refresh);

        void onLoadSuccess(ApiDataLoader apiDataLoader, boolean refresh, List<BaseModel> items, boolean hasMore);

        void onLoadFail(boolean refresh, int code, String msg);
    }

    private final API.ModelRequest<BaseModel> request;
    private final int pageSize;
    private final List<ApiLoadCallback> callbacks = new ArrayList<ApiLoadCallback>();

    public ApiDataLoader(API.ModelRequest request, int pageSize) {
        super(new DataHolder<BaseModel>());
        this.request = request;
        this.pageSize = pageSize;
    }

    public void addLoadCallback(ApiLoadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeLoadCallback(ApiLoadCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onLoad() {
        final boolean refresh = getListPageInfo().isFirstPage();
        loadBegun(refresh);
        request.setPage(getListPageInfo().getPageNumber(), pageSize);
        // a list callback: the page reaches the list's views on the main thread
        request.enqueue(new ApiRequests.ListDataCallback<ResultList<BaseModel>>() {
            @Override
            public void onCache(ResultList<BaseModel> response) {
            }

            @Override
            public void onSuccess(ResultList<BaseModel> response) {
                List<BaseModel> items = response != null && response.getItems() != null
                        ? response.getItems() : new ArrayList<BaseModel>();
                boolean hasMore = !items.isEmpty();
                setRequestResult(items, hasMore);
                loadSucceeded(refresh, items, hasMore);
            }

            @Override
            public void onFailure(int code, String message) {
                setRequestFail();
                loadFailed(refresh, code, message);
            }
        });
    }

    /**
     * Tells the callbacks that a page is being fetched; refresh when it is the first page.
     */
    protected void loadBegun(boolean refresh) {
        for (ApiLoadCallback callback : new ArrayList<ApiLoadCallback>(callbacks)) {
            callback.onLoadBegin(this, refresh);
        }
    }

    protected void loadSucceeded(boolean refresh, List<BaseModel> items, boolean hasMore) {
        for (ApiLoadCallback callback : new ArrayList<ApiLoadCallback>(callbacks)) {
            callback.onLoadSuccess(this, refresh, items, hasMore);
        }
    }

    protected void loadFailed(boolean refresh, int code, String message) {
        for (ApiLoadCallback callback : new ArrayList<ApiLoadCallback>(callbacks)) {
            callback.onLoadFail(refresh, code, message);
        }
    }
}
