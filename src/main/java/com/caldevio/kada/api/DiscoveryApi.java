/*
 * Fetches the discovery list using the same shape as ConfigListApi. request posts to a type path
 * and action, and adds the optional params string under the key params. It decodes the body with
 * DataListParser.parse and enables caching before executing.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryApi {
    public static void getDiscoveryList(API.ResponseCallback<List<BaseModelListVO>> callback) {
        request("conf", "getDiscoveryList.json", "", callback);
    }

    public static void request(String type, String action, final String params,
                               API.ResponseCallback<List<BaseModelListVO>> callback) {
        new API.ApiRequest<List<BaseModelListVO>>(type, action) {
            @Override
            public List<BaseModelListVO> parseData(String jsonData) {
                return parseList(jsonData);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = super.getParams();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                // getDiscoveryList passes an empty string, so no params field is sent; null is
                // skipped the same way.
                if (params != null && params.length() > 0) {
                    paramsMap.put("params", params);
                }
                return paramsMap;
            }

            public List<BaseModelListVO> parseList(String json) {
                // Uses DataListParser.parse, not the parseJson variant that ConfigListApi calls.
                return DataListParser.parse(json);
            }

        }.setCacheEnabled(true).execute(callback);
    }
}
