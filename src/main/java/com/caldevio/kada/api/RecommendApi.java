/*
 * Fetches recommendation banners from the recommend/getRecommendList.json endpoint, with one
 * public entry point for each kind value: 1, 2, 6, 7 and 8. Each entry point hands its fixed kind
 * to requestBanners. That method builds a cached request that sends the kind as a parameter. It
 * turns the JSON array reply into BannerInfo objects stamped with that kind before the result
 * reaches the callback.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendApi {

    public static void loadKind1Banners(API.ResponseCallback<List<BannerInfo>> callback) {
        requestBanners(1, callback);
    }

    public static void loadKind2Banners(API.ResponseCallback<List<BannerInfo>> callback) {
        requestBanners(2, callback);
    }

    public static void loadKind6Banners(API.ResponseCallback<List<BannerInfo>> callback) {
        requestBanners(6, callback);
    }

    public static void loadKind7Banners(API.ResponseCallback<List<BannerInfo>> callback) {
        requestBanners(7, callback);
    }

    public static void loadKind8Banners(API.ResponseCallback<List<BannerInfo>> callback) {
        requestBanners(8, callback);
    }

    private static void requestBanners(final int kind, final API.ResponseCallback<List<BannerInfo>> callback) {
        API.ApiRequest<List<BannerInfo>> request = new API.ApiRequest<List<BannerInfo>>("recommend", "getRecommendList.json") {
            @Override
            public Object parseResponse(String text) {
                return parseBanners(text);
            }

            @Override
            protected Map<String, String> getParams() {
                // Starts from any parameters the base request supplies and falls back to a new map
                // when it returns null, then adds kind.
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("kind", String.valueOf(kind));
                return params;
            }

            // Each array element is re-serialised and mapped by Gson; for example, a two-element
            // reply for kind 6 yields two BannerInfo objects with kind 6. An empty array gives an
            // empty list. Any exception is logged and discards the whole list, so the method
            // returns null.
            public List<BannerInfo> parseBanners(String text) {
                List<BannerInfo> banners = null;
                try {
                    banners = new ArrayList<>();
                    Gson gson = new Gson();
                    JSONArray array = new JSONArray(text);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        BannerInfo bannerInfo = gson.fromJson(obj.toString(), BannerInfo.class);
                        bannerInfo.setKind(kind);
                        banners.add(bannerInfo);
                    }
                } catch (Exception e) {
                    LogHelper.logException(e);
                    banners = null;
                }
                return banners;
            }
        };
        request.setUseCache(true);
        request.enqueue(callback);
    }
}
