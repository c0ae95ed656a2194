/*
 * Builds the story calls. Nested request types add query parameters and turn the response data
 * into models, and static helpers make JsonRequest calls. Helpers that take a callback send at
 * once through load, which turns the cache on. Helpers that return an ApiRequest2 leave sending to
 * the caller. Parameters are built with params, so null values are dropped.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryCollectionSearchInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Story calls of the older story home, pay, search, favorite and order screens.
 */
public class ApiClient {

    /**
     * A page of stories of an age range, each a StoryListItem of type 1; setParams adds the category
     * and paging.
     */
    public static class ContentListRequest extends ApiRequests.ApiRequest<PagedList<BaseModel>> {
        /**
         * The raw age range. It becomes the age parameter through StoryApi.limitAge each time the
         * parameters are built.
         */
        private final String ageRange;

        public ContentListRequest(String module, String path, String ageRange) {
            super(module, path);
            this.ageRange = ageRange;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            // An age already given through setParams wins over the range.
            if (ageRange != null && !result.containsKey("age")) {
                result.put("age", String.valueOf(StoryApi.limitAge(ageRange)));
            }
            return result;
        }

        @Override
        public PagedList<BaseModel> parseData(String jsonData) {
            List<BaseModel> items = new ArrayList<BaseModel>();
            List<StoryInfo> stories = new Gson().fromJson(jsonData, new TypeToken<List<StoryInfo>>() {
            }.getType());
            // A null Gson result gives an empty page instead of a null list.
            if (stories != null) {
                for (StoryInfo story : stories) {
                    // Every story is wrapped with type 1.
                    items.add(new StoryListItem(1, story));
                }
            }
            return new PagedList<BaseModel>(items);
        }
    }

    /**
     * A page of favorite stories and collections, items {type, data}.
     */
    public static class StoryListRequest extends ApiRequests.ApiRequest<PagedList<BaseModel>> {
        public StoryListRequest(String module, String path) {
            super(module, path);
        }

        @Override
        public PagedList<BaseModel> parseData(String jsonData) {
            // Reading the {type, data} items is left to StoryApi.parseStoryItems.
            return new PagedList<BaseModel>(StoryApi.parseStoryItems(jsonData));
        }
    }

    /**
     * A page of the user's story orders of one order type.
     */
    public static class StoryOrderRequest extends ApiRequests.ApiRequest<List<BaseModel>> {
        private final int orderType;

        public StoryOrderRequest(String module, String path, int orderType) {
            super(module, path);
            this.orderType = orderType;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            // Put after the super parameters, so it overrides any type passed through setParams.
            result.put("type", String.valueOf(orderType));
            return result;
        }

        @Override
        public List<BaseModel> parseData(String jsonData) {
            List<BaseModel> items = new ArrayList<BaseModel>();
            List<StoryOrderListInfo.StoryOrderItemInfo> orders = new Gson().fromJson(jsonData, new TypeToken<List<StoryOrderListInfo.StoryOrderItemInfo>>() {
            }.getType());
            if (orders != null) {
                // StoryOrderItemInfo entries are stored directly as BaseModel rows. A null parse
                // leaves the list empty.
                items.addAll(orders);
            }
            return items;
        }
    }

    public static void getBannerList(ApiRequests.RequestCallback<List<BannerInfo>> callback) {
        // kind 2 is a fixed parameter. load sends the call at once with the cache on.
        new ApiRequests.JsonRequest<List<BannerInfo>>("recommend", "getRecommendList.json", new TypeToken<List<BannerInfo>>() {
        }.getType(), params("kind", 2)).load(callback);
    }

    /**
     * The modules of the story home; a ListDataCallback first gets the stored copy.
     */
    public static void getStoryHomeData(ApiRequests.RequestCallback<List<BaseModelListVO>> callback) {
        // The type and fixed parameters are null because parseData is overridden here and the call
        // has no query of its own.
        new ApiRequests.JsonRequest<List<BaseModelListVO>>("conf", "getStoryList.json", null, null) {
            @Override
            public List<BaseModelListVO> parseData(String jsonData) {
                return DataListParser.parseStoryJson(jsonData);
            }
        }.load(callback);
    }

    /**
     * The collection with its stories; the caller sends it.
     */
    public static ApiRequests.ApiRequest2<StoryCollectionDetail> getCollectionDetail(long collectId, boolean sync) {
        // The sync flag goes through to the request constructor. Nothing is sent here.
        return new ApiRequests.JsonRequest<StoryCollectionDetail>("story2", "getCollectItems.json", StoryCollectionDetail.class,
                params("collectId", collectId), sync);
    }

    public static ApiRequests.ApiRequest2<StoryCollectionDetail> getStoryCollectionDetail(long collectId, boolean sync) {
        // The same call as getCollectionDetail.
        return getCollectionDetail(collectId, sync);
    }

    /**
     * channel 1 Alipay, 2 WeChat; the answer is the payment payload. The caller sends it.
     */
    public static ApiRequests.ApiRequest2<String> getPayOrderInfo(int channel, long orderId) {
        // Built by StoryApi.continuePay. Nothing is sent here.
        return StoryApi.continuePay(channel, orderId);
    }

    /**
     * Stories (category 1) and story collections (category 2) matching the keyword, from the
     * items {type, data} of data.items; the caller sends it.
     */
    public static ApiRequests.ApiRequest2<List<StoryCollectionSearchInfo>> search(String keyword, int start, int rows) {
        return new ApiRequests.JsonRequest<List<StoryCollectionSearchInfo>>("story2", "search.json", null,
                params("keyWords", keyword, "start", start, "rows", rows, "flag", 1)) {
            @Override
            public List<StoryCollectionSearchInfo> parseData(String jsonData) {
                List<StoryCollectionSearchInfo> result = new ArrayList<StoryCollectionSearchInfo>();
                try {
                    JSONArray items = new JSONObject(jsonData).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        int type = items.getJSONObject(i).optInt("type");
                        JSONObject data = items.getJSONObject(i).getJSONObject("data");
                        // Example: {type 2, data {collectId 7}} becomes data with category 2 and
                        // sourceId 7. For type 1, sourceId comes from id instead. A missing key
                        // gives 0 through optLong.
                        data.put("category", type).put("sourceId", data.optLong(type == 1 ? "id" : "collectId"));
                        // Each item is parsed from its own amended JSON text.
                        result.add(new Gson().fromJson(data.toString(), StoryCollectionSearchInfo.class));
                    }
                    return result;
                } catch (Exception e) {
                    // Any failure, such as a missing items array, drops the items already parsed
                    // and returns an empty list.
                    LogHelper.printStackTrace(e);
                    return new ArrayList<StoryCollectionSearchInfo>();
                }
            }
        };
    }

    /**
     * status 1 adds the story to the favorites, 2 removes it. The caller sends it.
     */
    public static ApiRequests.ApiRequest2<String> changeFavorite(long storyId, int status, int version) {
        // String.class keeps the answer as raw text.
        return new ApiRequests.JsonRequest<String>("favorite", "postStory.json", String.class,
                params("sourceId", storyId, "status", status, "version", version));
    }
}
