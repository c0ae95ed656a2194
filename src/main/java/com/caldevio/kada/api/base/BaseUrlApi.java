/*
 * Base class for one server API endpoint: it builds the endpoint URL, sends GET or POST requests
 * through an HTTP client from a shared manager, and turns replies into typed results for an
 * API.ResponseHandler. Both request methods follow the same order: cancel the previous handle,
 * merge the arguments, optionally load a cached reply, check reachability and whether the URL is
 * allowed, then send. Replies come back through a CachedBaseJsonHttpResponseHandler built by
 * createJsonHttpResponseHandler. That handler parses the JSON envelope, converts its data with
 * parseResponseJsonData and routes by business code to success or failure callbacks. Subclasses
 * supply the cache path, offline handling and, optionally, the base arguments and data parsing.
 */
package com.caldevio.kada.api.base;

import android.net.Uri;
import android.os.Looper;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.api.ResponseData;
import com.caldevio.kada.api.iplist.IpListManager;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.RegexUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseUrlApi<T> implements IApi<T> {
    private static final String TAG = "API_REQUEST";	// 请求标签
    protected final String mApiVersion;				// api版本
    protected final String mModule;
    protected final String mPath;
    protected String mApiPath = "";					// api请求完整路径 = module/path
    protected String mFullUrl;						// api请求的完整路径

    protected volatile boolean needCache = false;	// 是否需要缓存
    protected volatile boolean needCookie = true;	// 是否需要cookie

    protected RequestHandle mRequestHandle;
    protected AsyncHttpClient mHttpClient;
    private String mApiRequestId = "";				// 请求id, 用于和onSuccess, onFailure一一对应
    /**
     * The three service lookups run as field initializers, before the constructor body, so
     * mHttpClientManager is already set when the constructor picks a client.
     */
    private ApiErrorProcessor mApiErrorProcessor = (ApiErrorProcessor) ServiceProxyFactory.getProxy().getService("api_error_processor");	// API错误处理类
    private IpListManager mIpListManager = (IpListManager) ServiceProxyFactory.getProxy().getService("ip_list_manager");
    private HttpClientManager mHttpClientManager = (HttpClientManager) ServiceProxyFactory.getProxy().getService("http_client_manager");

    public BaseUrlApi() {
        this(null, null);
    }

    public BaseUrlApi(String module, String path) {
        this(module, path, false);
    }

    public BaseUrlApi(String module, String path, boolean sync) {
        this(module, path, "", sync);
    }

    public BaseUrlApi(String module, String path, String version, boolean sync) {
        mApiVersion = version;
        mModule = module;
        mPath = path;
        // mModule and mPath must be assigned before this call, because buildQueryUrl reads them
        // through getApiPath. For example, base B, version "v2", module "user" and path "info"
        // give B + "v2/user/info".
        mFullUrl = buildQueryUrl();
        // The id is the api path followed by the creation time in ms. It only tags log lines so
        // that a request and its callbacks can be matched.
        mApiRequestId = getApiPath()+System.currentTimeMillis();
        if (sync) {
            // A synchronous client blocks the calling thread, so asking for one on the main thread
            // fails fast here instead of freezing the UI.
            if(isMainThread()){
                throw new RuntimeException("SyncHttpClient cannot be called from the main thread.");
            }
            mHttpClient = mHttpClientManager.getSyncHttpClient(mFullUrl);
        } else {
            mHttpClient = mHttpClientManager.getAsyncHttpClient(mFullUrl);
        }
    }

    protected String getApiPath(){
        // Computed once and kept. String concatenation turns a null module or path into the text
        // "null", so the no-argument constructor yields "null/null".
        if(StringUtil.isEmpty(mApiPath)) {
            mApiPath = mModule + "/" + mPath;
        }
        return mApiPath;
    }

    /**
     * 是否启用API签名认证
     */
    public void setSignature(boolean signature) {
        // The flag is stored in the client manager under this instance's full URL, not in this
        // object.
        mHttpClientManager.setSignature(mFullUrl, signature);
    }

    /**
     * 设置是否需要缓存
     * @param needCache 如果不设置，默认false。true:需要缓存数据 false:不需要缓存数据;
     * @return
     */
    @Override
    public BaseUrlApi<T> setNeedCache(boolean needCache) {
        this.needCache = needCache;
        return this;
    }

    /**
     * 设置请求是否需要携带cookie
     * @param set
     * @return
     */
    @Override
    public BaseUrlApi<T> setNeedCookie(boolean set) {
        needCookie = set;
        return this;
    }

    /*
     * 请求超时时间(ms)
     */
    @Override
    public void setTimeout(int timeout){
        // Applies to the client held by this instance, whichever of sync or async the constructor
        // chose.
        mHttpClient.setTimeout(timeout);
    }

    @Override
    public String getBaseUrl() {
        return API.BASE_URL();
    }

    /**
     * These arguments are merged last in buildArgsAll, so they override both base and per-call
     * arguments with the same key.
     */
    protected Map<String, String> mExternalQueryArgs;
    /*
     * 设置外部附加查询参数
     */
    @Override
    public BaseUrlApi<T> setExternalQueryArgs(Map<String, String> queryArgs) {
        mExternalQueryArgs = queryArgs;
        return this;
    }

    @Override
    public void cancel() {
        // The handle is cleared after cancelling, so a second cancel() does nothing.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }

    @Override
    public void get(final API.ResponseHandler<T> responseHandler) {
        get(null, responseHandler);
    }

    @Override
    public void get(Map<String, String> params, final API.ResponseHandler<T> responseHandler) {
        get(params, createJsonHttpResponseHandler(responseHandler));
    }

    private void get(Map<String, String> params, BaseHttpResponseHandler<ResponseData> jsonHttpResponseHandler) {
        // Passing false cancels the earlier request without interrupting its thread. The handle
        // field tracks only the latest request of this instance.
        if(mRequestHandle != null)//这种情况主动调取消息需谨慎
            mRequestHandle.cancel(false);
        RequestParams requestParams = new RequestParams(buildArgsAll(params));
        // The cache path is null unless needCache is set. A null path makes loadFromCache do
        // nothing and stops parseResponse from writing the reply to disk.
        if(jsonHttpResponseHandler instanceof CachedBaseJsonHttpResponseHandler) {
            String cacheFilePath = needCache?generateCacheFilePath(mFullUrl, requestParams):null;
            CachedBaseJsonHttpResponseHandler handler = (CachedBaseJsonHttpResponseHandler) jsonHttpResponseHandler;
            handler.setCacheFilePath(cacheFilePath);
            // Cached data is loaded before the reachability check, so a CachedResponseHandler can
            // still get cached data while offline.
            handler.loadFromCache();
        }
        if(!NetworkUtils.isReachable()){//网络不可用
            handleNetworkNoReachable(jsonHttpResponseHandler);
            return;
        }
        // The error processor can block this URL. In that case the handler gets code -101 and no
        // request is sent.
        if(!mApiErrorProcessor.isCanRequest(mFullUrl)){//当前不允许请求
            handleCannotRequest(jsonHttpResponseHandler);
            return;
        }
        CookieUtil cookieUtil = (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
        String cookies = cookieUtil.getCookies();
        // Only whether cookies exist is logged; their values are masked as "***".
        LogHelper.d(TAG, mApiRequestId+"; RDI:["+mHttpClientManager.getRDI()+"]; Cookie:["+(StringUtil.isEmpty(cookies) ? "" : "***")+"]");
        try {
            mRequestHandle =  mHttpClient.get(KaDaApplication.applicationContext(), mFullUrl, requestParams, jsonHttpResponseHandler);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            // A local exception is reported as code -101, which onRequestFailure excludes from IP
            // marking.
            jsonHttpResponseHandler.onFailure(-101, null, e, null, null);
        }
    }

    @Override
    public void post(final API.ResponseHandler<T> responseHandler) {
        post(null, responseHandler);
    }

    @Override
    public void post(Map<String, String> params, final API.ResponseHandler<T> responseHandler) {
        post(params, createJsonHttpResponseHandler(responseHandler));
    }

    /**
     * Same sequence as the private get, but it sends a POST with the same merged parameters.
     */
    private void post(Map<String, String> params, BaseHttpResponseHandler<ResponseData> jsonHttpResponseHandler) {
        if(mRequestHandle != null)//这种情况主动调取消息需谨慎
            mRequestHandle.cancel(false);
        RequestParams requestParams = new RequestParams(buildArgsAll(params));
        if(jsonHttpResponseHandler instanceof CachedBaseJsonHttpResponseHandler) {
            String cacheFilePath = needCache?generateCacheFilePath(mFullUrl, requestParams):null;
            CachedBaseJsonHttpResponseHandler handler = (CachedBaseJsonHttpResponseHandler) jsonHttpResponseHandler;
            handler.setCacheFilePath(cacheFilePath);
            handler.loadFromCache();
        }
        if(!NetworkUtils.isReachable()){//网络不可用
            handleNetworkNoReachable(jsonHttpResponseHandler);
            return;
        }
        if(!mApiErrorProcessor.isCanRequest(mFullUrl)){//当前不允许请求
            handleCannotRequest(jsonHttpResponseHandler);
            return;
        }
        CookieUtil cookieUtil = (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
        String cookies = cookieUtil.getCookies();
        LogHelper.d(TAG, mApiRequestId + "; RDI:[" + mHttpClientManager.getRDI() + "]; Cookie:[" + (StringUtil.isEmpty(cookies) ? "" : "***") + "]");
        try {
            mRequestHandle =  mHttpClient.post(KaDaApplication.applicationContext(), mFullUrl, requestParams, jsonHttpResponseHandler);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            jsonHttpResponseHandler.onFailure(-101, null, e, null, null);
        }
    }

    /**
     * 生成缓存文件的路径
     * @param fullUrl
     * @param requestParams
     * @return
     */
    protected abstract String generateCacheFilePath(String fullUrl, RequestParams requestParams);

    /**
     * 当系统监测不具备网络支持时
     * @param respHandler
     */
    protected abstract void handleNetworkNoReachable(API.ResponseHandler<T> respHandler);

    protected abstract void handleNetworkNoReachable(BaseHttpResponseHandler<ResponseData> respHandler);

    /**
     * 当api当前不允许请求,无法继续访问
     * @param respHandler
     */
    protected void handleCannotRequest(final BaseHttpResponseHandler<ResponseData> respHandler){
        // Code -101 marks a local refusal. onRequestFailure then skips IP marking for it, and the
        // exception message is not shown to the caller.
        if(respHandler != null)
            respHandler.onFailure(-101,null,new Exception("数据加载失败，请您稍后再试"),null, null);
    }

    /**
     * 构建完整的请求URL Api地址
     *
     * @return
     */
    protected String buildQueryUrl() {
        final StringBuilder queryUrl = new StringBuilder(128);
        queryUrl.append(getBaseUrl());
        // The version segment and its slash are added only for a non-empty version, so an empty
        // version gives base + module/path.
        if (mApiVersion != null && mApiVersion.length() > 0) {
            // 接口版本号
            queryUrl.append(mApiVersion);
            queryUrl.append("/");
        }
        // Api module
        queryUrl.append(getApiPath());
        return queryUrl.toString();
    }

    /**
     * 构造api请求的基本必须参数信息, 默认返回null.
     */
    protected Map<String, String> buildArgs() {
        // Default for subclasses to override. Returning null is allowed because buildArgsAll
        // substitutes an empty map.
        final Map<String, String> args = null;
        return args;
    }

    /**合并并构造api请求的参数信息, 为空也不会返回null*/
    protected  Map<String, String> buildArgsAll(Map<String, String> queryArgs){
        // Later layers win: buildArgs, then the call's queryArgs, then external args. With {a=1},
        // {a=2} and {a=3}, the request sends a=3. A map returned by buildArgs is modified in
        // place.
        Map<String, String> args = buildArgs();
        if(args == null) {
            args = new HashMap<String, String>();
        }
        if (queryArgs != null) {
            args.putAll(queryArgs);
        }
        if (mExternalQueryArgs != null) {
            args.putAll(mExternalQueryArgs);
        }
        return args;
    }

    /*
     * 创建json请求回调处理对象
     */
    protected CachedBaseJsonHttpResponseHandler<ResponseData> createJsonHttpResponseHandler(final API.ResponseHandler<T> responseHandler) {
        Looper looper = null;
        // mHttpClient is declared as AsyncHttpClient, so this test holds whenever it is non-null.
        // Off the main thread, callbacks are bound to the main looper; on it, null is passed to
        // BaseHttpResponseHandler.
        if(mHttpClient instanceof  AsyncHttpClient && !isMainThread()){
            looper = Looper.getMainLooper();
        }
        return new CachedBaseJsonHttpResponseHandler<ResponseData>(looper) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, ResponseData responseData) {
                // A transport-level success can still be a business failure. This branch only logs
                // it; routing by code happens in onRequestSuccess.
                if(responseData == null){
                    LogHelper.e(TAG, mApiRequestId + "; API request success, but responseData is Null. statusCode: " + statusCode);
                }else if (responseData.getCode() != 200) {//服务器返回执行成功, 但业务逻辑失败
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(mApiRequestId);
                    errorMsg.append("; API request success, but response code is not 200. code: ");
                    errorMsg.append(responseData.getCode());
                    errorMsg.append("; Data: ");
                    if (responseString != null) {
                        errorMsg.append(responseString);
                    } else {
                        errorMsg.append("");
                    }
                    LogHelper.e(TAG, errorMsg.toString());
                }
                onRequestSuccess(statusCode, headers, responseString, responseData, responseHandler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, ResponseData responseData) {
                // The failure log holds the request id, status, raw body and throwable text before
                // the reply is routed to the caller.
                StringBuilder errorMsg = new StringBuilder();
                errorMsg.append(mApiRequestId);
                errorMsg.append("; API request failure, statusCode: ");
                errorMsg.append(statusCode);
                errorMsg.append("; Data: ");
                if (responseString != null) {
                    errorMsg.append(responseString);
                } else {
                    errorMsg.append("");
                }
                if ( throwable!=null) {
                    errorMsg.append("; throwable: ");
                    errorMsg.append(throwable.toString());
                }
                LogHelper.e(TAG, errorMsg.toString());
                onRequestFailure(statusCode, headers, throwable, responseString, responseData, responseHandler);
            }

            @Override
            protected ResponseData parseResponse(String rawJsonData, boolean isCache) throws Throwable {
                // The superclass call writes network replies to the cache file and returns null,
                // so the parsed value always comes from parseRequestResponse.
                super.parseResponse(rawJsonData, isCache);
                return parseRequestResponse(rawJsonData, isCache);
            }

            @Override
            protected void onFirstLoadFromCache(ResponseData responseData) {
                // Called from the cache-loading task, before any network reply.
                onLoadFromCache(responseData, responseHandler);
            }
        };
    }

    /**
     * The default returns null, so every reply's data becomes null unless a subclass overrides
     * this to convert the data string into T.
     */
    public T parseResponseJsonData(String data) {
        T result = null;
        return result;
    }

    /**
     * 解析返回的Cookie
     * @param httpCode
     * @param headers
     * @param needCookie
     */
    public void parseCookieFromResponse(int httpCode, Header[] headers, boolean needCookie){
        if(!needCookie)
            return;
        if(headers == null)
            return;
        // Cookies from all Set-Cookie headers are collected here. A later header with the same
        // name replaces the earlier value, and the map is saved even when it is empty.
        Map<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].getName().compareToIgnoreCase("Set-Cookie") == 0) {
                    String value = headers[i].toString();
                    Matcher matcher = RegexUtils.SET_COOKIE_PATTERN.matcher(value);
                    if (matcher != null && matcher.find()) {
                        String cookie = matcher.group();
                        // 将Cookie字符串切成键值对
                        cookie = cookie.substring("Set-Cookie:".length(),
                                cookie.length() - 1);
                        // Example: a match of "Set-Cookie: sid=abc;" becomes " sid=abc", giving
                        // key "sid" and value "abc". Everything after the first '=' is kept as
                        // the value.
                        String[] cookies = cookie.split("=", 2);
                        // Pieces without '=' or with an empty value are skipped, so an empty
                        // cookie never overwrites a stored one.
                        if (cookies.length > 1 && cookies[1].length() > 0) {
                            map.put(cookies[0].trim(), cookies[1]);
                        }
                    }
                }
            }
        }
        CookieUtil cookieUtil = (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
        cookieUtil.saveCookie(map);
    }

    /*
     * 实现失败的结果返回后在主线程中执行
     */
    private void postMainUiOnFailure(final API.ResponseHandler<T> responseHandler, final int errorCode,
                             final String errorMessage, final Object data) {
        if (responseHandler == null) return;
        if(isMainThread()){
            // ResponseDataHandler callers also receive the envelope's data, such as a 403 payload;
            // plain handlers get only code and message.
            if (responseHandler instanceof API.ResponseDataHandler) {
                ((API.ResponseDataHandler) responseHandler).onFailure(errorCode, errorMessage, data);
            } else {
                responseHandler.onFailure(errorCode, errorMessage);
            }
        } else {
            // Off the main thread, the callback is posted to the main looper so the UI handler
            // always runs on the main thread.
            KaDaApplication.mainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (responseHandler instanceof API.ResponseDataHandler) {
                        ((API.ResponseDataHandler) responseHandler).onFailure(errorCode, errorMessage, data);
                    } else {
                        responseHandler.onFailure(errorCode, errorMessage);
                    }
                }
            });
        }

    }

    /**Api请求成功回调*/
    private void onRequestSuccess(int httpCode, Header[] headers, String responseString, ResponseData responseData, API.ResponseHandler<T> responseHandler){
        // The error processor is told of the transport success first, and processResponseCode runs
        // last, whichever branch was taken.
        mApiErrorProcessor.onRequestSuccess(mFullUrl);
        if (responseData == null) {
            if (responseHandler != null) {
                postMainUiOnFailure(responseHandler, -1, "服务器异常", null);
            }
        } else if (responseData.getCode() == 200) {
            // Cookies are stored only for code 200. Success results are delivered directly on the
            // callback thread, not through postMainUiOnFailure.
            parseCookieFromResponse(httpCode, headers, needCookie);
            if (responseHandler != null) {
                responseHandler.onSuccess((T) responseData.getData());
            }
        } else if (responseData.getCode() == 404) {
            if (responseHandler != null) {
                responseHandler.onSuccess(null);
            }
        } else if (responseData.getCode() == 403) {
            if (responseHandler != null) {
                postMainUiOnFailure(responseHandler, responseData.getCode(), responseData.getMsg(), responseData.getData());
            }
        } else if (responseData.getCode() == 401) {
            if (responseHandler != null) {
                postMainUiOnFailure(responseHandler, responseData.getCode(), responseData.getMsg(), responseData.getData());
            }
        } else if (responseData.getCode() == -1) {
            if (responseHandler != null) {
                postMainUiOnFailure(responseHandler, responseData.getCode(), responseData.getMsg(), responseData.getData());
            }
        } else{
            if (responseHandler != null) {
                postMainUiOnFailure(responseHandler, responseData.getCode(), responseData.getMsg(), responseData.getData());
            }
        }
        mApiErrorProcessor.processResponseCode(mFullUrl, httpCode, headers, responseString, responseData, responseHandler);
    }

    private void onRequestFailure(int httpCode, Header[] headers, Throwable throwable, String responseString, ResponseData responseData, API.ResponseHandler<T> responseHandler)
    {
        mApiErrorProcessor.onRequestFailure(mFullUrl);
        // -101 (local refusal or exception) and 6000 are excluded. For other failures, an
        // IP-literal host is marked unavailable and the URL is rebuilt from the current getBaseUrl
        // for the next request.
        if (httpCode != -101 && httpCode != 6000) {
            try {
                Uri uri = Uri.parse(mFullUrl);
                String host = uri.getHost();
                if (StringUtil.isIp(host)) {
                    mIpListManager.markIpUnavailable(host);
                    mFullUrl = buildQueryUrl();
                }
            } catch (Throwable e1) {
                LogHelper.printStackTrace(e1);
            }
        }
        if (responseHandler != null) {
            // Timeouts and code 6000 get fixed user messages. Otherwise the raw response body
            // becomes the message, and it may be null.
            if (throwable != null && throwable instanceof SocketTimeoutException) {
                postMainUiOnFailure(responseHandler, httpCode, "请求超时,请重新尝试", null);
            } else if (httpCode == 6000) {
                postMainUiOnFailure(responseHandler, httpCode, "网络异常,请检查网络", null);
            } else {
                postMainUiOnFailure(responseHandler, httpCode, responseString, null);
            }

        }
    }

    private ResponseData parseRequestResponse(String rawJsonData, boolean isCache) throws Throwable {
        // The envelope is parsed first. Only its data field is then converted, through
        // parseResponseJsonData.
        ResponseData data = ResponseData.parse(rawJsonData);
        if (data.getData() != null) {
            Object tempObj = null;
            Object object = data.getData();
            // JSON, String, Boolean and Integer values are passed on as text; for example, true
            // becomes "true". Any other type, such as a Long or Double, leaves tempObj null, and
            // the data is replaced by null.
            if (object instanceof JSONObject || object instanceof JSONArray) {
                tempObj = parseResponseJsonData(object.toString());
            } else if (object instanceof String) {
                tempObj = parseResponseJsonData(String.valueOf(object));
            } else if (object instanceof Boolean) {
                tempObj = parseResponseJsonData(String.valueOf(object));
            }else if (object instanceof Integer) {
                tempObj = parseResponseJsonData(String.valueOf(object));
            }
            data.setData(tempObj);
        }
        return data;
    }

    private void onLoadFromCache(ResponseData responseData, API.ResponseHandler<T> responseHandler) {
        // Only CachedResponseHandler callers see cached data, and only when the cached reply
        // carried non-null data.
        if(responseData != null && responseData.getData() != null && responseHandler != null &&  responseHandler instanceof API.CachedResponseHandler){
            ((API.CachedResponseHandler)responseHandler).onFirstLoadFromCache((T) responseData.getData());
        }
    }

    private boolean isMainThread(){
        // The test compares thread ids, so it holds only on the thread that owns the main looper.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }
}
