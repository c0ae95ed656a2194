/*
 * Loads lists of BaseModelListVO for configuration-driven screens. The three public getters all go
 * through request, which posts to the given type path and action and adds configType only when it
 * is non-empty. It parses the body with DataListParser.parseJson and turns caching on before
 * executing.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigListApi {
    public static void getMomPopularList(API.ResponseCallback<List<BaseModelListVO>> callback) {
        request("conf", "getMomPopularList.json", "", callback);
    }

    public static void getMomBookList(API.ResponseCallback<List<BaseModelListVO>> callback) {
        request("conf", "getMomBookList.json", "", callback);
    }

    public static void getListConfig(final String configType,
                                     API.ResponseCallback<List<BaseModelListVO>> callback) {
        request("config", "getListConfig.json", configType , callback);
    }

    public static void request(String type, String action, final String configType,
                               API.ResponseCallback<List<BaseModelListVO>> callback) {
        new API.ApiRequest<List<BaseModelListVO>>(type, action) {
            @Override
            public List<BaseModelListVO> parseData(String jsonData) {
                return parseList(jsonData);
            }

            @Override
            protected Map<String, String> getParams() {
                // Keeps whatever the base class supplies and falls back to a new HashMap when that
                // returns null, so the put below never hits a null map.
                Map<String, String> paramsMap = super.getParams();
                if (paramsMap == null) {
                    paramsMap = new HashMap<>();
                }
                // Null and zero-length values are both skipped, so the two mom-list getters, which
                // pass an empty string, send no configType field.
                if (configType != null && configType.length() > 0) {
                    paramsMap.put("configType", configType);
                }
                return paramsMap;
            }

            public List<BaseModelListVO> parseList(String json) {
                return DataListParser.parseJson(json);
            }
        }.setCacheEnabled(true).execute(callback);
    }
}
