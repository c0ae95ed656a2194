package com.caldevio.kada.main.common;

import com.caldevio.kada.api.ApiRequests;

/**
 * Loads the pages of an ApiRequests.ApiRequest, pageSize items each, always fresh from the
 * server, without the request's cache.
 */
public class LocalDataSource extends CachedRequestLoader {

    public LocalDataSource(ApiRequests.ApiRequest request, int pageSize) {
        super(request, pageSize);
    }

    @Override
    protected void send(ApiRequests.ListDataCallback<Object> callback) {
        request.setUseCache(false);
        request.execute(callback);
    }
}
