/*
 * Overrides the network parse so that the raw body goes straight to Gson as a DailyUpdateVO; the
 * caller supplies the full URL.
 */
package com.caldevio.core.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.caldevio.core.model.DailyUpdateVO;

/**
 * Fetches the daily config file ({timeStamp, data[{name, value}]}). The file is the config itself,
 * not wrapped in the {code, msg, data} envelope.
 */
public class GetDailyUpdateRequest extends BaseRequest<DailyUpdateVO> {

    public GetDailyUpdateRequest(String url, Listener<DailyUpdateVO> listener) {
        super(Method.GET, url, listener);
    }

    @Override
    protected Response<DailyUpdateVO> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and HttpHeaderParser falls back to
            // Volley's default when none is given.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            DailyUpdateVO config = parseJson(body);
            if (config != null) {
                // The cache entry is null, so Volley keeps no cached copy of this reply.
                return Response.success(config, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when decoding throws and when Gson gives null, as for an empty or malformed
        // body, so the listener sees an error either way.
        return Response.error(new VolleyError("服务器异常"));
    }

    @Override
    protected DailyUpdateVO parseJson(String body) {
        DailyUpdateVO result = null;
        try {
            result = new Gson().fromJson(body, DailyUpdateVO.class);
        } catch (Exception e) {
        }
        return result;
    }
}
