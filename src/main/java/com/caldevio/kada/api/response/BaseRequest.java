/*
 * Builds, signs and sends GET or POST calls to module/endpoint under a base URL, then turns each
 * reply into a typed result for an API.ResponseCallback. A call merges default, per-call and extra
 * parameters and lets a RequestTask load any cached body. It then either reports no network
 * through the subclass, or signs the request and hands it to the loopj client, keeping the handle
 * for cancel. Replies pass from ErrorCallback through the task made by createTask into
 * parseApiResponse, which subclasses shape through parseRaw. handleResponse then branches on the
 * envelope code to sync cookies, clear the session or report failure.
 */
package com.caldevio.kada.api.response;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.DailyUpdateVO;
import com.caldevio.core.service.AwardService;
import com.caldevio.core.service.UserManager;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ApiResponse;
import com.caldevio.kada.api.PrefStore;
import com.caldevio.kada.main.events.BottomBar;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.RegexUtils;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.logging.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the type that parseRaw produces and that the callback receives on success; each instance
 * owns one client and tracks at most one in-flight request handle.
 */
public  abstract class BaseRequest<T> implements ApiRequest<T> {
    // false keeps SSL certificate verification on
    private static final boolean FIX_NO_HTTP_RESPONSE = false;
    /**
     * Default plain and TLS ports passed to the loopj client constructor.
     */
    private static final int PORT_HTTP = 80;
    private static final int PORT_HTTPS = 443;
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    /**
     * getUrl appends the prefix or module directly after this value, so a base URL must end with
     * "/".
     */
    protected String baseUrl = "https://api.example/";
    /**
     * Read only when a cache key is built; volatile so a change made on another thread is seen by
     * the next get or post.
     */
    protected volatile boolean cacheEnabled = false;
    /**
     * Passed to syncCookies as its sync flag when a reply's envelope code is 200.
     */
    protected volatile boolean saveCookies = true;

    /**
     * Optional path segment placed between the base URL and the module; null or empty is skipped
     * by getUrl.
     */
    protected final String prefix;
    protected final String module;
    protected final String endpoint;
    protected AsyncHttpClient client;
    /**
     * Built once in the constructor; sent as the RDI header and also placed in the signed text by
     * signRequest.
     */
    protected final String rdiInfo;
    /**
     * Last request started by get or post; a new call cancels it without interrupting, while
     * cancel() interrupts it and clears the field.
     */
    protected RequestHandle requestHandle;
    /**
     * Applied last in mergeParams, so these values override both defaults and per-call parameters
     * with the same name.
     */
    protected Map<String, String> extraParams;

    /**
     * Leaves module and endpoint null and uses an asynchronous client.
     */
    public BaseRequest() {
        this(null, null);
    }

    public BaseRequest(String module, String endPoint){
        this(module, endPoint, false);
    }

    public BaseRequest(String module, String endPoint, boolean sync){
        this(module, endPoint, "", sync);
    }

    /**
     * A sync client runs the request on the calling thread, so building one on the main thread
     * throws instead.
     */
    public BaseRequest(String module, String endPoint, String prefix, boolean sync) {
        this.prefix = prefix;
        this.module = module;
        this.endpoint = endPoint;
        if(sync){
            if(isMainThread()){
                throw new RuntimeException("SyncHttpClient cannot be called from the main thread.");
            }
            client = new SyncHttpClient(FIX_NO_HTTP_RESPONSE, PORT_HTTP, PORT_HTTPS);
        }else {
            client = new AsyncHttpClient(FIX_NO_HTTP_RESPONSE, PORT_HTTP, PORT_HTTPS);
        }

        client.getHttpClient();
        // Device info, e.g. "DT=<model>;SV=<release>;AV=<KaDaApplication.APP_VERSION>;CH=<app
        // channel>". The same string is also part of the signed text.
        StringBuilder builder = new StringBuilder();
        builder.append("DT=").append(android.os.Build.MODEL);
        builder.append(";SV=").append(android.os.Build.VERSION.RELEASE);
        builder.append(";AV=").append(KaDaApplication.APP_VERSION);
        builder.append(";CH=").append(AppUtils.getChannel(KaDaApplication.getAppContext()));
        rdiInfo = builder.toString();
        client.addHeader("RDI", rdiInfo);
        // The Cookie header holds the serialized cookie store as it is when this request object is
        // built.
        client.addHeader("Cookie", ((PrefStore)ProxyRegistry.getDefault().getProxy("cookie_util")).serialize());
        // User-Agent comes from the JVM "http.agent" system property.
        client.addHeader("User-Agent", System.getProperty("http.agent"));
    }

    /**
     * Replaces any earlier extra parameters rather than merging with them.
     */
    @Override
    public ApiRequest withParams(java.util.Map params) {
        return setExtraParams(params);
    }

    public BaseRequest<T> setCacheEnabled(boolean enabled){
        cacheEnabled = enabled;
        return this;
    }

    public BaseRequest<T> setSaveCookies(boolean enabled){
        saveCookies = enabled;
        return this;
    }

    /**
     * Forwards the timeout, in milliseconds, to the underlying client.
     */
    public void setTimeout(int timeoutInMilis){
        client.setTimeout(timeoutInMilis);
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }

    public BaseRequest<T> setExtraParams(Map<String,String> params){
        this.extraParams = params;
        return this;
    }

    /**
     * Does nothing when no request has been started; otherwise interrupts the running request and
     * forgets its handle.
     */
    public void cancel(){
        if(requestHandle != null){
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    /**
     * Subclass hooks: fetch starts the subclass's own call, handleNoNetwork reports an offline
     * attempt to the handler, and buildCacheKey yields the cache file path for a URL and its
     * parameters.
     */
    protected abstract void fetch(final API.ResponseCallback<T> callback);
    protected abstract void handleNoNetwork(ErrorCallback<ApiResponse> callback);
    protected abstract String buildCacheKey(String url, RequestParams params);

    /**
     * Wraps the typed callback in a RequestTask so replies are parsed, cached and routed through
     * handleResponse.
     */
    @Override
    public void get(API.ResponseCallback<T> callback) {
        get(null, createTask(callback));
    }

    @Override
    public void get(Map<String, String> params, ErrorCallback<ApiResponse> callback) {
        // Only one request per instance is tracked, so a previous one still in flight is cancelled
        // before the new one starts.
        if(requestHandle != null){
            requestHandle.cancel(false);
        }
        String url = getUrl();
        // Parameters are merged as defaults, then per-call, then extra, each later map winning on
        // duplicate names.
        RequestParams requestParams =  new RequestParams(mergeParams(params));

        // Only RequestTask handlers get caching; with caching off the key is null, so loadCache
        // does nothing and no body is written. The cache is loaded before the network check, so an
        // offline call can still deliver cached data through onCacheLoaded.
        if(callback instanceof RequestTask){
            String cacheKey = cacheEnabled ? buildCacheKey(url, requestParams) : null;
            ((RequestTask)callback).setCacheKey(cacheKey);
            ((RequestTask)callback).loadCache();
        }

        // When offline, no request is sent and requestHandle keeps its previous value.
        if(!NetworkUtils.isNetworkAvailable()) {
            handleNoNetwork(callback);
        }else{
            // Signing must come before client.get because it adds the Date and Authorization
            // headers the client sends with this request.
            signRequest(METHOD_GET, requestParams, callback);
            requestHandle = client.get(KaDaApplication.getAppContext(), url, requestParams, callback);
        }
    }

    /**
     * Same wrapping as the typed get, but sent as POST.
     */
    @Override
    public void post(API.ResponseCallback<T> callback) {
        post(null, createTask(callback));
    }

    /**
     * Mirrors the parameter form of get, including cache loading and the offline branch, but sends
     * a POST body.
     */
    @Override
    public void post(Map<String, String> params, ErrorCallback<ApiResponse> callback) {
        if(requestHandle != null){
            requestHandle.cancel(false);
        }
        String url = getUrl();
        RequestParams requestParams =  new RequestParams(mergeParams(params));

        if(callback instanceof RequestTask){
            String cacheKey = cacheEnabled ? buildCacheKey(url, requestParams) : null;
            ((RequestTask)callback).setCacheKey(cacheKey);
            ((RequestTask)callback).loadCache();
        }

        if(!NetworkUtils.isNetworkAvailable()) {
            handleNoNetwork(callback);
        }else {
            // Signing comes first for the same reason as in get; for POST the signed text also
            // carries the body hash and content type.
            signRequest(METHOD_POST, requestParams, callback);
            requestHandle = client.post(KaDaApplication.getAppContext(), url, requestParams, callback);
        }
    }

    private void signRequest(String method, RequestParams params, ResponseHandlerInterface requestHandler) {
        String date = getDate();

        String rdi = rdiInfo;
        // The signed URI leaves out the base URL and prefix; for module "user" and endpoint "info"
        // it is "/user/info".
        String requestUri = "/" + module + "/" + endpoint;
        // For GET the query string is appended, giving for example "/user/info?id=5"; an empty
        // query or a bare "?" adds nothing.
        if(TextUtils.equals(method, METHOD_GET) && params != null){
            String query = params.toString().trim();
            if(!query.equals("") && !query.equals("?")){
                requestUri += (requestUri.contains("?") ? "&" : "?") + query;
            }
        }

        String bodyMd5 = "";
        // The hash is the Base64 MD5 of params.toString(), not of the encoded entity bytes; GET
        // leaves it empty.
        if(TextUtils.equals(method, METHOD_POST) && params != null){
            bodyMd5 = md5Base64(params.toString());
        }
        String contentType = "";
        if(TextUtils.equals(method, METHOD_POST)){
            try {
                // The entity is built only to read its content type; any failure is printed and
                // leaves the content type empty.
                HttpEntity reqBody = params.getEntity(requestHandler);
                if (reqBody != null) {
                    contentType = reqBody.getContentType().getValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For GET the body MD5 and content type lines are empty, but their separators stay, so the
        // text always has seven lines.
        String str_to_sigin = method + "\n" + "*/*" + "\n" + bodyMd5 + "\n" + contentType + "\n" + date + "\n" + rdi + "\n" + requestUri;
        try {
        // An UnsatisfiedLinkError from the native library is logged, and the request then goes out
        // without signing headers.
        String authorization = CryptoKadaLib.getInstance().getAuthorization(1, str_to_sigin);
        LogHelper.debug("BaseUrlApi", "\nCryptoKadaLib bodyMd5: " + bodyMd5);
        // A null or empty authorization also leaves the request unsigned.
        if(null != authorization && authorization.length() > 0){
            client.addHeader("Accept", "*/*");
            client.addHeader("Date", date);
            client.addHeader("RDI", rdi);
            client.addHeader("Authorization", authorization);
        }
        } catch(UnsatisfiedLinkError e) {
            LogHelper.error("BaseUrlApi", "CryptoKadaLib:\n " + e.toString());
        }
    }

    protected String getUrl(){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());

        if(prefix != null && prefix.length() > 0){
            builder.append(prefix).append("/");
        }
        return builder.append(module).append("/").append(endpoint).toString();
    }

    /**
     * The map from getDefaultParams is filled in place and returned; putAll order gives extra
     * parameters the highest precedence.
     */
    protected Map<String, String> mergeParams(Map<String,String> params) {
        Map<String, String> defaultParams = getDefaultParams();
        if (defaultParams == null) {
            defaultParams = new HashMap<String, String>();
        }
        if(params != null){
            defaultParams.putAll(params);
        }
        if(extraParams != null){
            defaultParams.putAll(extraParams);
        }
        return defaultParams;
    }

    /**
     * Subclass hook for parameters sent with every call; null means none.
     */
    protected Map<String,String> getDefaultParams(){
        return null;
    }

    /**
     * For an asynchronous client started off the main thread, the handler is bound to the main
     * looper so its callbacks run there; otherwise a null looper is passed to the handler.
     */
    protected RequestTask<ApiResponse> createTask(final API.ResponseCallback<T> callback){
        Looper looper = null;
        if(client instanceof AsyncHttpClient && !isMainThread()) {
            looper = Looper.getMainLooper();
        }

        // Routes parsed replies to handleResponse, failures to handleFailure, and cached bodies to
        // deliverResult, all with the caller's callback.
        return new RequestTask<ApiResponse>(looper) {
            @Override
            protected ApiResponse parseBody(String body, boolean error) throws Throwable {
                return parseAndCache(body, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body,ApiResponse jsonResponse) {
                handleResponse(statusCode, headers, body, jsonResponse, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String rawBody, ApiResponse jsonResponse) {
                handleFailure(statusCode, headers, error, rawBody, jsonResponse, callback);
            }

            @Override
            protected void onCacheLoaded(ApiResponse jsonResponse) {
                deliverResult(jsonResponse, callback);
            }

            // super.parseBody writes a non-error body to the cache file and returns null; the
            // envelope is then parsed here.
            protected ApiResponse parseAndCache(String body, boolean error) throws Throwable {
                super.parseBody(body, error);
                return parseApiResponse(body, error);
            }
        };
    }

    /**
     * For each Set-Cookie header whose text matches SET_COOKIE_PATTERN, drops the first 11 and the
     * last character of the match, splits at the first "=" and stores pairs with a non-empty
     * value; "sid=a=b" gives name "sid" and value "a=b". Nothing is stored when sync is false or
     * headers are null.
     */
    public void syncCookies(int statusCode, Header[] headers, boolean sync){
        if(sync && headers != null){
            final Map<String, String> cookies = new HashMap<String, String>();
            if(headers != null) {
                for(int i = 0; i < headers.length; i++) {
                    if(headers[i].getName().compareToIgnoreCase("Set-Cookie") == 0) {
                        String val = headers[i].toString();
                        Matcher matcher = RegexUtils.SET_COOKIE_PATTERN.matcher(val);
                        if(matcher.find()) {
                            String kv = matcher.group();
                            kv = kv.substring(11, kv.length() - 1);
                            String[] arr = kv.split("=", 2);
                            if(arr.length > 1 && arr[1].length() > 0) {
                                cookies.put(arr[0], arr[1]);
                            }
                        }
                    }
                }
            }
           ((PrefStore)ProxyRegistry.getDefault().getProxy("cookie_util")).putAll(cookies);
        }
    }

    /**
     * Calls the callback directly on the main thread; from any other thread it posts the call to
     * the application handler so it runs there.
     */
    private void notifyFailure(final API.ResponseCallback<T> callback, final int code, final String error){
        if(callback != null){
            if(isMainThread()){
                callback.onFailure(code, error);
            }else {
                KaDaApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, error);
                    }
                });
            }
        }
    }

    /**
     * Branches on the envelope code, not the HTTP status. A null envelope becomes code -1 with a
     * fixed message. 200 saves cookies and passes the data to onSuccess on the current thread. 404
     * is reported as a success with null. 403 and 401 clear the cookie store and post an event
     * before reporting failure, and any other code fails with the envelope's code and message.
     */
    private void handleResponse(int statusCode, Header[] headers, String body, ApiResponse apiResponse, API.ResponseCallback<T> callback){
        if (null == apiResponse) {
            if(callback != null){
                notifyFailure(callback, -1, "服务器异常");
            }
        } else if (apiResponse.getCode() == 200) {
            syncCookies(statusCode, headers, saveCookies);
            if(callback != null){
                callback.onSuccess((T) apiResponse.getData());
            }
        } else if (apiResponse.getCode() == 404) {
            if(callback != null){
                callback.onSuccess(null);
            }
        } else if (apiResponse.getCode() == 403) {
            // Replies from the login endpoint are excluded, so a failed login does not clear the
            // stored cookies or post a session event.
            if (!getUrl().contains("login.json")) {
                ((PrefStore)ProxyRegistry.getDefault().getProxy("cookie_util")).clear();
                // Which event is posted depends on UserManager.isUseUserDir.
                if (UserManager.getInstance().isUseUserDir()) {
                    EventBusHelper.post(new AwardService.AwardState());
                } else {
                    EventBusHelper.post(new BottomBar());
                }
            }
            if(callback != null){
                notifyFailure(callback, apiResponse.getCode(), apiResponse.getMsg());
            }
        } else if (apiResponse.getCode() == 401) {
            ((PrefStore)ProxyRegistry.getDefault().getProxy("cookie_util")).clear();
            EventBusHelper.post(new BottomBar());
            if(callback != null){
                notifyFailure(callback, apiResponse.getCode(), apiResponse.getMsg());
            }
        } else if ( apiResponse.getCode() == -1) {
            if(callback != null){
                notifyFailure(callback, apiResponse.getCode(), apiResponse.getMsg());
            }
        } else {
            if(callback != null){
                notifyFailure(callback, apiResponse.getCode(), apiResponse.getMsg());
            }
        }
    }

    /**
     * Checks a socket timeout first, then NETWORK_ERROR_CODE, each with a fixed message; any other
     * failure passes the raw body as the message, and the parsed envelope is not used.
     */
    private void handleFailure(int statusCode, Header[] headers, Throwable error, String rawBody, ApiResponse apiResponse, API.ResponseCallback<T> callback){
        if(callback != null) {
            if (error!= null && error instanceof SocketTimeoutException) {
                notifyFailure(callback, statusCode, "请求超时,请重新尝试");
            } else if (statusCode == NETWORK_ERROR_CODE) {
                notifyFailure(callback, statusCode, "网络异常,请检查网络");
            } else {
                notifyFailure(callback, statusCode, rawBody);
            }
        }
    }

    /**
     * URLs containing "kadaConfigAndroid" carry plain JSON, parsed by Gson into DailyUpdateVO with
     * code 200 set here; if parsing fails only the message is set. Every other body is read as an
     * envelope, and its data is passed through parseRaw as text.
     */
    private ApiResponse parseApiResponse(String body, boolean error) throws Throwable{
        final ApiResponse apiResponse;
        String url = getUrl();
        if(!TextUtils.isEmpty(url) && url.contains("kadaConfigAndroid")) {
            DailyUpdateVO res;
            apiResponse = new ApiResponse();
            try {
                res = new Gson().fromJson(body, new TypeToken<DailyUpdateVO>() {
                }.getType());
                apiResponse.setCode(200);
                apiResponse.setData(res);
            } catch (Exception e) {
                LogHelper.logException(e);
                apiResponse.setMsg("数据格式异常");
            }
        }else {
            apiResponse = ApiResponse.parseResponse(body);
            if (apiResponse.getData() != null) {
                Object data = apiResponse.getData();
                // Each supported data type is turned into text for parseRaw: JSON via toString,
                // strings as they are, booleans and integers via String.valueOf, so true becomes
                // parseRaw("true"); any other type is dropped to null.
                if (data instanceof JSONObject || data instanceof JSONArray) {
                    data = parseRaw(data.toString());
                } else if (data instanceof String) {
                    data = parseRaw((String) data);
                } else if (data instanceof Boolean) {
                    data = parseRaw(String.valueOf(data));
                } else if (data instanceof Integer) {
                    data = parseRaw(String.valueOf(data));
                } else {
                    data = null;
                }
                apiResponse.setData(data);
            }

        }
        return apiResponse;
    }

    /**
     * Cached data goes only to API.ObjectCallback callbacks and only when it is non-null; it runs
     * on the thread that loaded the cache, not the main thread.
     */
    private void deliverResult(ApiResponse apiResponse, API.ResponseCallback<T> callback){
        if(apiResponse != null && apiResponse.getData() != null && callback != null
                && callback instanceof API.ObjectCallback){
            ((API.ObjectCallback)callback).deliver(apiResponse.getData());
        }
    }

    /**
     * Default returns null, so without an override every successful reply delivers null data.
     */
    public T parseRaw(String rawBody){
        return null;
    }

    /**
     * Compares thread ids with the main looper's thread to tell whether the caller is on the main
     * thread.
     */
    private boolean isMainThread(){
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    /**
     * Hashes the string's bytes in the platform default charset and Base64-encodes the 16-byte
     * digest without line breaks, giving 24 characters; null input returns null, and a missing MD5
     * algorithm is thrown as an Error.
     */
    public static String md5Base64(String src) {
        if (src == null) return null;
        byte[] bytes = src.getBytes();
        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(bytes);

            bytes = hash.digest();
            String result = Base64.encodeToString(bytes, Base64.NO_WRAP);
            return result;
        } catch (Exception e) {
            throw new Error("Failed to generate MD5 : " + e.getMessage());
        }
    }

    /**
     * Formats the current time in GMT as day name, unpadded day of month, month name, four-digit
     * year and 24-hour time; Locale.US keeps the names in English whatever the device language.
     */
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'",
                Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime());
    }

}
