/*
 * Base for the app's Volley requests whose replies are a JSON envelope with code, msg and data
 * fields. parseNetworkResponse decodes the body and, on code 200, passes data as text to the
 * subclass's parseJson. Every other code, any malformed reply and any exception from parseJson
 * becomes a VolleyError. getHeaders sends the cookie held by AuthService, and
 * parseCookieFromResponse lets subclasses capture Set-Cookie values from a successful reply.
 */
package com.caldevio.core.request;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caldevio.KaDaApplication;
import com.caldevio.core.service.AuthService;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRequest<T> extends Request<T> {
    public static final String PROTOCOL_CHARSET = "UTF-8";
    public static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    public static final String PROTOCOL_CONTENT_TYPE_POST = "application/x-www-form-urlencoded";
    private static final String UA = "User-Agent";

    protected Map<String, String> requestHeader = new HashMap<String, String>(1);

    private Listener<T> mListener;

    public BaseRequest(int method, String url, Listener<T> listener) {
        super(method, url, listener);
        setShouldCache(false);
        mListener = listener;
        // Timeout of 30*60*1000 = 1,800,000 ms, with one retry.
        setRetryPolicy(new DefaultRetryPolicy(30 * 60 * 1000, 1, 1));
    }

    /**
     * Gets serialized JSON when data is an object or array, or the raw text when data is a string;
     * anything it throws becomes the generic server error.
     */
    protected abstract T parseJson(String body);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // If the charset is unsupported, jsonString stays null and the empty-body branch below
            // reports a server error.
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        VolleyError error = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                final JSONObject jObject = new JSONObject(jsonString);
                // A missing or non-numeric code throws and ends in the generic server error below.
                final int code = jObject.getInt("code");
                if (code == 200) {
                    // With false, the base version returns at once; overrides that force true
                    // capture the session cookie here, and only on code 200.
                    parseCookieFromResponse(response, false);
                    Object dataObj = null;
                    try {
                        // A missing data key throws, the exception is swallowed and dataObj stays
                        // null, so the request succeeds with a null result.
                        dataObj = jObject.get("data");
                    } catch (Exception e) {
                    }

                    T result = null;
                    if (dataObj != null) {
                        // Numbers, booleans and JSON null match neither branch, so result stays
                        // null and the reply still counts as a success.
                        if ((dataObj instanceof JSONObject) || (dataObj instanceof JSONArray)) {
                            result = parseJson(dataObj.toString());
                        } else if (dataObj instanceof String) {
                            result = parseJson((String) dataObj);
                        }
                    }

                    return Response.success(result, null);
                } else if (code == 401) {
                    // The event is posted before msg is read, so it fires even if that lookup
                    // throws; otherwise the error carries a fixed message, not the server's msg.
                    EventBus.getDefault().post(new AuthService.AuthTokenExpiredEvent());
                    String msg = jObject.getString("msg");
                    error = new VolleyError("需要重新授权，请重试");
                } else {
                    String msg = jObject.getString("msg");
                    error = new VolleyError(msg != null ? msg : "", code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = new VolleyError("服务器异常");
            }
        } else {
            error = new VolleyError("服务器异常");
        }

        return Response.error(error);
    }

    @Override
    public void cancel() {
        super.cancel();
        mListener = null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String cookie =AuthService.getInstance().getCookieFromResponse();

        requestHeader.clear();
        // A missing cookie is sent as an empty Cookie header rather than left out.
        requestHeader.put("Cookie", cookie==null ?"":cookie);
        requestHeader.put("RDI", "DT="+ Build.MODEL+";SV="+Build.VERSION.RELEASE+";AV="+KaDaApplication.APP_VERSION);
        return requestHeader;
    }

    protected byte[] encodeParameters(String paramsEncoding) {
        return null;
    }

    /**
     * Returns an empty string unless isFinished is true. With raw headers, every Set-Cookie value
     * is collected; otherwise only the first one found in the header map is used.
     */
    protected String parseCookieFromResponse(final NetworkResponse response, boolean isFinished) {
        String catchData = "";
        if (isFinished) {
            int i;
            if (response.orgHeaders != null) {
                for (i = 0; i < response.orgHeaders.length; i++) {
                    if (response.orgHeaders[i].getName().compareToIgnoreCase("Set-Cookie") == 0) {
                        String mHeader = response.orgHeaders[i].toString();
                        // The lazy match stops at the first ';', which drops attributes such as
                        // Path; a Set-Cookie header with no ';' does not match and is skipped.
                        Pattern pattern = Pattern.compile("Set-Cookie.*?;");
                        Matcher m = pattern.matcher(mHeader);
                        if (m.find()) {

                            // For "Set-Cookie: sid=abc; Path=/" the match is "Set-Cookie:
                            // sid=abc;", and trimming 11 leading characters and 1 trailing
                            // character leaves " sid=abc", with the space kept.
                            String cookie = m.group();
                            // strip the leading "Set-Cookie:" and the trailing ";"
                            cookie = cookie.substring(11, cookie.length() - 1);
                            if (catchData.length() > 0)
                                catchData += ";";
                            catchData += cookie;
                        }
                    }
                }
            } else {
                // The map's text form looks like {Set-Cookie=sid=abc; Path=/}, so trimming leaves
                // "sid=abc"; the regex is case-sensitive, so a key with different casing is
                // missed.
                String mHeader = response.headers.toString();
                Pattern pattern = Pattern.compile("Set-Cookie.*?;");
                Matcher m = pattern.matcher(mHeader);
                if (m.find()) {
                    catchData = m.group();
                    catchData = catchData.substring(11, catchData.length() - 1);
                }
            }
        }
        return catchData;
    }

    @Override
    public String getBodyContentType() {
        if (getMethod() == Method.POST) {
            return PROTOCOL_CONTENT_TYPE_POST;
        }
        return PROTOCOL_CONTENT_TYPE;
    }
}
