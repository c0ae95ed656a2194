/*
 * Fetches recommendation banner lists for several pages through one endpoint,
 * recommend/getRecommendList.json. Each public method only fixes a kind code (1, 2, 6, 7 or 8) and
 * delegates to getBanner. getBanner sends that code as the kind parameter and parses the JSON
 * array element by element into BannerInfo objects. It stamps every item with the same kind and
 * delivers the list to the handler with caching enabled.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 获取首页头部的推荐列表
 *
 */
public class BannerAPI {

    public static void getBookBanner(API.ResponseHandler<List<BannerInfo>> handler) {
        getBanner(1, handler);
    }

    public static void getStoryBanner(API.ResponseHandler<List<BannerInfo>> handler) {
        getBanner(2, handler);
    }

    public static void getMotherExcellentBanner(API.ResponseHandler<List<BannerInfo>> handler) {
        getBanner(6, handler);
    }

    public static void getMotherBookBanner(API.ResponseHandler<List<BannerInfo>> handler) {
        getBanner(7, handler);
    }

    public static void getMotherStoryBanner(API.ResponseHandler<List<BannerInfo>> handler) {
        getBanner(8, handler);
    }

    /**
     * 获取首页头部的推荐列表
     * @param kind 推荐位类型，作为 kind 参数传给服务端，并写入每条结果
     */
    private static void getBanner(final int kind, API.ResponseHandler<List<BannerInfo>> handler) {
        API.UrlAPI<List<BannerInfo>> api = new API.UrlAPI<List<BannerInfo>>("recommend", "getRecommendList.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("kind", String.valueOf(kind));
                return params;
            }

            @Override
            public List<BannerInfo> parseResponseJsonData(String dataString) {
                try {
                    List<BannerInfo> tBannerInfos = new ArrayList<BannerInfo>();
                    Gson gson = new Gson();
                    // The body must be a top-level JSON array. An element that is not an object,
                    // or any parse error, makes the whole result null instead of a partial list.
                    JSONArray jsonArray = new JSONArray(dataString);
                    for (int nIndex = 0; nIndex < jsonArray.length(); nIndex++) {
                        BannerInfo tBannerInfo = gson.fromJson(jsonArray.getJSONObject(nIndex).toString(), BannerInfo.class);
                        // The kind comes from the request, not the response, so every item carries
                        // the code it was requested with; for example, getStoryBanner yields items
                        // of kind 2.
                        tBannerInfo.setKind(kind);
                        tBannerInfos.add(tBannerInfo);
                    }
                    return tBannerInfos;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }

            }

        };
        // setNeedCache is chained straight into get, so caching is already on when the request is
        // sent.
        api.setNeedCache(true).get(handler);
    }

}
