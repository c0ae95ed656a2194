/*
 * getServiceIPList builds a GET request from "conf" and getServiceIPList.json on API.baseHostUrl,
 * and parses the reply with Gson as a JSON array of strings. It switches caching off, sends the
 * request at once and returns the request object to the caller.
 */
package com.caldevio.kada.api.iplist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.List;

public class IpListApi {
    public static API.UrlAPI getServiceIPList(API.ResponseHandler<List<String>> handler) {
        API.UrlAPI<List<String>> urlAPI = new API.UrlAPI<List<String>>("conf", "getServiceIPList.json", false) {

            @Override
            public String getBaseUrl() {
                return API.baseHostUrl();
            }

            @Override
            public List<String> parseResponseJsonData(String responseJsonData) {
                // An empty body yields null rather than an empty list; IpListManager treats both
                // cases the same way.
                List<String> result = null;
                if (!StringUtil.isEmpty(responseJsonData)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    result = gson.fromJson(responseJsonData, type);
                }
                return result;
            }
        };
        // Caching has to be switched off before get() sends the request.
        urlAPI.setNeedCache(false);
        urlAPI.get(handler);
        return urlAPI;
    }
}
