/*
 * Declares the contract for one API request that yields a T: the base URL, cache and cookie
 * switches, GET or POST with an optional default parameter map, cancel and a timeout. It also
 * holds the error-code constants shared by all implementers.
 */
package com.caldevio.kada.api.base;

import com.caldevio.kada.api.API;

import java.util.Map;

/**
 * 用来处理数据的解析，自定义Url及post/get 所带的参数
 */
public interface IApi<T> {
    /**
     * 成功
     */
    public static final int ERROR_CODE_200 = 200;
    /**
     * 未登陆情况下访问
     */
    public static final int ERROR_CODE_401 = 401;
    public static final int ERROR_CODE_403 = 403;
    public static final int ERROR_CODE_404 = 404;


    public static final int ERROR_CODE_6000 = 6000;


    public static final int ERROR_CODE__1 = -1;

    /**
     * 这个错误码用来处理本页面不能进行网络请求
     */
    public static final int ERROR_CODE_CANNOT_REQUEST = -101;

    IApi<T> setExternalQueryArgs(Map<String,String> map);

    /**
     * 设置是否使用缓存
     * @param needCache true使用缓存,false忽略缓存
     * @return
     */
    public BaseUrlApi<T> setNeedCache(boolean needCache);

    /**
     * 设置请求是否带Cookie
     * @param needCookie
     * @return
     */
    public BaseUrlApi<T> setNeedCookie(boolean needCookie);

    String getBaseUrl();

    /**
     * The handler gets the parsed T through onSuccess, or an error code and message through
     * onFailure.
     */
    void post(API.ResponseHandler<T> responseHandler);

    void post(Map<String, String> defaultMap, API.ResponseHandler<T> responseHandler);

    void get(API.ResponseHandler<T> responseHandler);

    void get(Map<String, String> defaultMap, API.ResponseHandler<T> responseHandler);

    void cancel();

    /**
     * 设置超时时间
     * @param ms
     */
    void setTimeout(final int ms);
}
