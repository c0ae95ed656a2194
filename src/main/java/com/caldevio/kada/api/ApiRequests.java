package com.caldevio.kada.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Request and callback types of the screens that build their calls through the per-domain helpers
 * (BookApi, StoryApi, OrderApi, ...). They are API.ApiRequest calls: module/path under the API base
 * URL, the envelope's data parsed by parseData.
 */
public class ApiRequests {

    public interface RequestCallback<T> extends API.ResponseCallback<T> {
    }

    /**
     * Also receives the cached copy of the list, through onCache, before the fresh one.
     */
    public interface ListDataCallback<T> extends RequestCallback<T> {
        void onCache(T data);
    }

    public static class ParamMap<K, V> extends API.ParamsMap<K, V> {
    }

    /**
     * A one-off call. execute(argument, callback) hands the argument to getParams through
     * getArgument, for calls whose parameter is known only when they are sent.
     */
    public static class ApiRequest2<T> extends API.ApiRequest<T> {
        private volatile Object argument;

        public ApiRequest2(String module, String path) {
            super(module, path);
        }

        public ApiRequest2(String module, String path, boolean useCache) {
            super(module, path, useCache);
        }

        protected Object getArgument() {
            return argument;
        }

        @Override
        public void execute(API.ResponseCallback<T> callback) {
            if (callback instanceof ListDataCallback) {
                callback = new CacheDelivery<T>((ListDataCallback<T>) callback);
            }
            super.execute(callback);
        }

        public void execute(Object argument, RequestCallback<T> callback) {
            this.argument = argument;
            execute(callback);
        }

        public void start(RequestCallback<T> callback) {
            execute(callback);
        }

        public void request(RequestCallback<T> callback) {
            execute(callback);
        }
    }

    /**
     * A list call: setParams gives the query of the next call (filters), setPage the page.
     */
    public static class ApiRequest<T> extends ApiRequest2<T> {
        public static final String PARAM_PAGE_NUMBER = "pagingNumber";
        public static final String PARAM_PAGE_SIZE = "pagingSize";

        private Map<String, String> params;
        private int pageNumber = 0;
        private int pageSize = 0;

        public ApiRequest(String module, String path) {
            super(module, path);
        }

        public ApiRequest(String module, String path, boolean useCache) {
            super(module, path, useCache);
        }

        public ApiRequest<T> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Pages count from 1; a page number of 0 sends no paging parameters.
         */
        public ApiRequest<T> setPage(int pageNumber, int pageSize) {
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            return this;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = new HashMap<String, String>();
            if (params != null) {
                result.putAll(params);
            }
            if (pageNumber > 0) {
                result.put(PARAM_PAGE_NUMBER, String.valueOf(pageNumber));
                result.put(PARAM_PAGE_SIZE, String.valueOf(pageSize));
            }
            return result;
        }

        /**
         * Sends the call with the file cache on, so the callback first gets the stored copy.
         */
        public void load(ListDataCallback<T> callback) {
            setUseCache(true);
            execute(callback);
        }
    }

    public static class PageRequest<T> extends ApiRequest<T> {
        public PageRequest(String module, String path) {
            super(module, path);
        }

        public PageRequest<T> setParameters(Map<String, String> params) {
            setParams(params);
            return this;
        }
    }

    public static class PagedRequest<T> extends ApiRequest<T> {
        public PagedRequest(String module, String path) {
            super(module, path);
        }
    }

    public static class ListRequest<T> extends ApiRequest<T> {
        public ListRequest(String module, String path) {
            super(module, path);
        }
    }

    private static class CacheDelivery<T> implements API.ObjectCallback<T> {
        private final ListDataCallback<T> callback;

        CacheDelivery(ListDataCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void deliver(T cache) {
            callback.onCache(cache);
        }

        @Override
        public void onSuccess(T response) {
            callback.onSuccess(response);
        }

        @Override
        public void onFailure(int code, String message) {
            callback.onFailure(code, message);
        }
    }
}
