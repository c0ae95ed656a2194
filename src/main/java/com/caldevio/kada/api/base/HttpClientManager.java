/*
 * Builds and caches one HTTP client per host, kept apart for async and sync use, and signs the
 * requests those clients send. Each new client gets the fixed RDI and User-Agent headers once,
 * plus a header processor that calls back into getRequestHeader. getRequestHeader adds the cookie
 * and, unless the URL path was exempted through setSignature, adds Accept, Date and an
 * Authorization value built by generateSignature. The signed string combines the method, a body
 * digest, the content type, the date, the RDI string and the path. Clients and exemptions sit in
 * ConcurrentHashMaps, and destroy cancels each cached client's requests and empties the client
 * map.
 */
package com.caldevio.kada.api.base;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Md5Util;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.http.KdAsyncHttpClient;
import com.caldevio.kada.main.utils.http.KdHttpRequestHeaderProcessor;
import com.caldevio.kada.main.utils.http.KdSyncHttpClient;
import com.caldevio.logger.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.SyncHttpClient;

import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpClientManager {

    private static final String TAG = "HttpClientManager";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    //header key
    /**
     * Header Key
     */
    private static final String HEADER_RDI = "RDI";
    /**
     * Header key
     */
    private static final String HEADER_Date = "Date";
    private static final String HEADER_Authorization = "Authorization";
    private static final String HEADER_Accept = "Accept";
    private static final String HEADER_User_Agent = "User-Agent";
    private static final String HEADER_Cookie = "Cookie";

    /**
     * Device info string set once in the constructor; it is sent as the RDI header and is also the
     * sixth line of the signed string, so the two always carry the same value.
     */
    private String mRDI;
    private String mUserAgent;
    //端口
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;
    private static final boolean HTTPS_SUPPORT = true;
    /**
     * Keyed by "Async_" or "Sync_" plus the host, so the async and sync clients for one host are
     * separate entries, and each getter casts values back to its own client type by that prefix.
     */
    private Map<String,AsyncHttpClient> mHttpClientMap = new ConcurrentHashMap<>();
    /**
     * Holds only paths exempted from signing, each mapped to false; a path absent from the map
     * counts as needing a signature.
     */
    private ConcurrentHashMap<String, Boolean> mSignatureMap = new ConcurrentHashMap<>();

    public HttpClientManager() {
        initCommonRequestHeader();
    }

    public String getRDI() {
        return mRDI;
    }

    /**
     *
     * @param requestUrl
     * @param isSig true认为具有“需签名"属性,默认值为true
     */
    public void setSignature(String requestUrl, boolean isSig){
        if(StringUtil.isEmpty(requestUrl)){
            return ;
        }
        Uri uri = Uri.parse(requestUrl);
        String urlPath = uri.getPath();
        // Passing true removes the exemption instead of storing true, which keeps the map limited
        // to false entries.
        if(isSig){
            if(mSignatureMap.containsKey(urlPath)){
                mSignatureMap.remove(urlPath);
            }
        }else{
            mSignatureMap.put(urlPath , isSig);
        }
    }

    /**
     * 根据requestUrl 判断是否需要签名
     * @param requestUrl
     * @return true-需要签名
     */
    public boolean isSignature(String requestUrl){
        if(StringUtil.isEmpty(requestUrl)){
            return false;
        }
        Uri uri = Uri.parse(requestUrl);
        String urlPath = uri.getPath();
        Boolean isSig = mSignatureMap.get(urlPath);
        // Unlisted paths default to needing a signature.
        if(isSig == null){
            isSig = true;
        }
        return isSig;
    }

    public AsyncHttpClient getAsyncHttpClient(String url) {
        String key;
        try {
            Uri uri = Uri.parse(url);
            key = "Async_" + uri.getHost();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            // If parsing throws, every such URL shares the single "Async_" client.
            key = "Async_";
        }
        // A client is built once per key and then reused by later calls for the same host.
        KdAsyncHttpClient item = (KdAsyncHttpClient)mHttpClientMap.get(key);
        if (item == null) {
            item = new KdAsyncHttpClient(HTTPS_SUPPORT, HTTP_PORT, HTTPS_PORT);
            // The processor hands each request back to getRequestHeader, so the cookie, date and
            // signature are worked out from that request rather than fixed at creation.
            KdHttpRequestHeaderProcessor processor = new KdHttpRequestHeaderProcessor() {
                @Override
                public Map<String, String> getHttpRequestHeader(AsyncHttpRequest asyncHttpRequest, HttpUriRequest uriRequest) {
                    return getRequestHeader(asyncHttpRequest, uriRequest);
                }
            };
            item.setHeaderProcessor(processor);
            // RDI and User-Agent don't vary per request, so they are attached once when the client
            // is created.
            Map<String, String> headMap = getCommonRequestHeader();
            if (headMap != null && !headMap.isEmpty()) {
                for (String headerKey : headMap.keySet()) {
                    item.addHeader(headerKey, headMap.get(headerKey));
                }
            }
            mHttpClientMap.put(key, item);
        }
        return item;
    }

    public SyncHttpClient getSyncHttpClient(String url) {
        String key;
        try {
            Uri uri = Uri.parse(url);
            key = "Sync_" + uri.getHost();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
            key = "Sync_";
        }
        // Same caching as getAsyncHttpClient but under a "Sync_" key, so an async client for the
        // same host is never returned here.
        KdSyncHttpClient item = (KdSyncHttpClient) mHttpClientMap.get(key);
        if (item == null) {
            item = new KdSyncHttpClient(HTTPS_SUPPORT, HTTP_PORT, HTTPS_PORT);
            KdHttpRequestHeaderProcessor processor = new KdHttpRequestHeaderProcessor() {
                @Override
                public Map<String, String> getHttpRequestHeader(AsyncHttpRequest asyncHttpRequest , HttpUriRequest uriRequest) {
                    return getRequestHeader(asyncHttpRequest , uriRequest);
                }
            };
            item.setHeaderProcessor(processor);
            Map<String, String> headMap = getCommonRequestHeader();
            if (headMap != null && !headMap.isEmpty()) {
                for (String headerKey : headMap.keySet()) {
                    item.addHeader(headerKey, headMap.get(headerKey));
                }
            }
            mHttpClientMap.put(key, item);
        }
        return item;
    }

    private  void initCommonRequestHeader(){
        // RDI has the form DT=<device model>;SV=<OS release>;AV=<app version>;CH=<channel>.
        mRDI = "DT=" +  Build.MODEL + ";SV=" + Build.VERSION.RELEASE + ";AV=" + KaDaApplication.APP_VERSION + ";CH=" + AppUtils.getChannelData(KaDaApplication.applicationContext());
        // http.agent is the platform's default user-agent system property.
        mUserAgent = System.getProperty("http.agent");
    }

    private Map<String,String> getCommonRequestHeader(){
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put(HEADER_RDI, mRDI);
        headerMap.put(HEADER_User_Agent, mUserAgent);
        return headerMap;
    }

    private Map<String , String> getRequestHeader(AsyncHttpRequest asyncHttpRequest , HttpUriRequest uriRequest){
        Map<String, String> headerMap = new HashMap<>();
        // With no request there is nothing to sign, so an empty map comes back.
        if(uriRequest == null){
            return headerMap;
        }
        CookieUtil cookieUtil = (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
        // The cookie is fetched for every request, signed or not.
        String cookie = cookieUtil.getCookies();

        headerMap.put(HEADER_Cookie, cookie);

        String url = uriRequest.getURI().toString();
        if(isSignature(url)){
            // One date string feeds both the Date header and the signature, so the two can't
            // differ by a clock tick.
            String date = TimeUtil.toGMTString();
            String auth = generateSignature(uriRequest, date);
            headerMap.put(HEADER_Accept, "*/*");
            headerMap.put(HEADER_Date, date);
            headerMap.put(HEADER_Authorization, auth);
        }else{
            LogHelper.e(TAG, "未加签接口: " + url);
        }
        return headerMap;
    }

    /**
     * Joins the request's parts into a newline-separated string and passes it to
     * CryptoKadaLib.getAuthorization; an empty string comes back if that call can't be linked.
     */
    private String generateSignature(HttpUriRequest uriRequest, String date) {
        String authorization = "";
        String rdi = mRDI;
        String requestLine = uriRequest.getRequestLine().getMethod();
        URI uri = uriRequest.getURI();

        // Only GET signs the query: GET /a/b?x=1 yields /a/b?x=1, while POST /a/b?x=1 signs just
        // /a/b.
        String path_query = uri.getPath();
        if(TextUtils.equals(requestLine , METHOD_GET)){
            String query = uri.getQuery();
            if(!StringUtil.isEmpty(query)){
                String tmpStr = "&";
                // A parsed URI path normally holds no '?', so '?' is the usual separator; '&'
                // applies only if the path already contains one.
                if(!path_query.contains("?")){
                    tmpStr = "?";
                }
                path_query = path_query + tmpStr + uri.getQuery();
            }
        }
        String md5Base64 = "";
        String contentType = "";
        // The digest and content type are filled only for POST requests built as HttpPost; in
        // every other case both stay empty in the signed string.
        if(TextUtils.equals(requestLine, METHOD_POST)){
            if(uriRequest instanceof HttpPost){
                HttpPost httpPost = (HttpPost)uriRequest;
                HttpEntity entity = httpPost.getEntity();
                contentType = entity.getContentType().getValue();
                try {
                    InputStream in = entity.getContent();
                    // The body is read in one go, sized by available(), then URL-decoded before
                    // hashing, so a form body a=b%20c is digested as a=b c.
                    byte[] b = new byte[in.available()];
                    in.read(b);
                    String requestBody = URLDecoder.decode(new String(b));
                    md5Base64 = Md5Util.MD5Base64(requestBody);
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                    trackHabit("genMd5Base64Execption" , "pathUrl=" + path_query + ", execption=" + e.toString());
                }
            }
        }

        String stringToSign = requestLine + "\n" + "*/*" + "\n" + md5Base64 + "\n" + contentType + "\n" + date + "\n" + rdi + "\n" + path_query;

        try {
            authorization = CryptoKadaLib.getInstance().getAuthorization(1, stringToSign);
        }catch (UnsatisfiedLinkError e){
            LogHelper.printStackTrace(e);
            trackHabit("genAuthorizationExecption" , "stringToSign=" + stringToSign + ", execption=" + e.toString());
        }
        return authorization;
    }

    private void trackHabit(String event ,String label){
        String tmpLabel = label;
        // A null label becomes empty, and each event is sent to the user habit service with the
        // current time.
        if(label == null){
            tmpLabel = "";
        }
        String timestamp = TimeUtil.currentTime();
        UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(tmpLabel, event, timestamp));
    }

    public void destroy() {
        try {
            // ConcurrentHashMap iterators tolerate removal during iteration, so entries can be
            // removed while walking them.
            Iterator<Map.Entry<String, AsyncHttpClient>> iterator = mHttpClientMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AsyncHttpClient> entry = null;
                try {
                    entry = iterator.next();
                    entry.getValue().cancelAllRequests(true);
                } catch (Throwable t) {
                    LogHelper.printStackTrace(t);
                } finally {
                    // The removal sits in finally, so a client whose cancel throws is still
                    // dropped; entry stays null only if next() itself threw.
                    if (entry != null) {
                        mHttpClientMap.remove(entry.getKey());
                    }
                }
            }
        }catch (Throwable t){
            LogHelper.printStackTrace(t);
        }
    }
}
