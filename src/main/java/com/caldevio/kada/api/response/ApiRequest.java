/*
 * Declares the contract for an HTTP API request: chainable cache and cookie switches, timeout and
 * base URL setters, GET and POST calls that take either a typed result callback or explicit
 * parameters with a raw response handler, and cancellation.
 */
package com.caldevio.kada.api.response;

import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ApiResponse;

import java.util.Map;

public interface ApiRequest<T> {
    public static final int NETWORK_ERROR_CODE = 6000;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_FOUND = 404;
    public static final int DEFAULT_RETRY_COUNT = 8;

    BaseRequest<T> setCacheEnabled(boolean enabled);
    BaseRequest<T> setSaveCookies(boolean enabled);
    void setTimeout(int timeoutInMilis);

    void setBaseUrl(String baseUrl);
    String getBaseUrl();

    void get(API.ResponseCallback<T> callback);
    void get(Map<String, String> parmas, ErrorCallback<ApiResponse> callback);

    void post(API.ResponseCallback<T> callback);
    void post(Map<String, String> parmas, ErrorCallback<ApiResponse> callback);

    void cancel();

    ApiRequest<T> withParams(Map<String, String> params);
}
