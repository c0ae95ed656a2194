package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.caldevio.logger.LogHelper;

import java.lang.reflect.Type;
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

        public ApiRequest2(String module, String path, boolean useCache, boolean sync) {
            super(module, path, useCache, sync);
        }

        protected Object getArgument() {
            return argument;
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

        public ApiRequest(String module, String path, boolean useCache, boolean sync) {
            super(module, path, useCache, sync);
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
         * Sends the call with the file cache on, so a ListDataCallback first gets the stored copy.
         */
        public void load(RequestCallback<T> callback) {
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

    public static class ListRequest<T> extends PageRequest<T> {
        public ListRequest(String module, String path) {
            super(module, path);
        }
    }

    /**
     * A call whose data is read as JSON of the given type (String.class keeps the text), with
     * fixed parameters besides those of setParams.
     */
    public static class JsonRequest<T> extends ApiRequest<T> {
        private final Type type;
        private final Map<String, String> fixedParams;

        public JsonRequest(String module, String path, Type type, Map<String, String> fixedParams) {
            this(module, path, type, fixedParams, false);
        }

        public JsonRequest(String module, String path, Type type, Map<String, String> fixedParams, boolean sync) {
            super(module, path, false, sync);
            this.type = type;
            this.fixedParams = fixedParams;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            if (fixedParams != null) {
                result.putAll(fixedParams);
            }
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T parseData(String jsonData) {
            if (type == String.class) {
                return (T) jsonData;
            }
            try {
                return new Gson().fromJson(jsonData, type);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
                return null;
            }
        }
    }

    /**
     * Builds a parameter map from name, value pairs; null values are left out.
     */
    public static Map<String, String> params(Object... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return map;
    }
}
