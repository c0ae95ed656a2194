/*
 * Builds the story requests. The CollectionRequest subclasses share one getParams merge and one
 * Gson parser and differ only in the fixed filter keys they pass, each of which includes the
 * limitAge code. Mixed-list data goes through parseStoryItems, which unwraps {type, data} items
 * straight into models. Among the single calls, loadCollectionDetail sends its request at once,
 * while the others return theirs for the caller to send.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Story calls of the older screens: collection lists and details, subscribe, order, listening
 * history and favorites.
 */
public class StoryApi {

    /**
     * A page of story collections (story2/getCollectList.json) filtered by the fixed parameters
     * and limitAge; setParams adds paging.
     */
    public static class CollectionRequest extends API.ModelRequest<StoryCollectionInfo> {
        /**
         * The filter keys from the subclass constructor; they are merged into every getParams
         * result and must not be null, because getParams iterates over them.
         */
        private final Map<String, String> fixed;

        CollectionRequest(String module, String path, Map<String, String> fixed) {
            super(module, path);
            this.fixed = fixed;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            for (Map.Entry<String, String> e : fixed.entrySet()) {
                // A key already gathered, for example a paging key, wins over a fixed one with the
                // same name.
                if (!result.containsKey(e.getKey())) {
                    result.put(e.getKey(), e.getValue());
                }
            }
            return result;
        }

        @Override
        public ResultList<StoryCollectionInfo> parseModel(String json) {
            // Null or empty text gives null from Gson, and that becomes an empty ResultList.
            List<StoryCollectionInfo> items = new Gson().fromJson(json, new TypeToken<List<StoryCollectionInfo>>() {
            }.getType());
            return new ResultList<StoryCollectionInfo>(items != null ? items : new ArrayList<StoryCollectionInfo>());
        }
    }

    public static class CategoryCollectionRequest extends CollectionRequest {
        public CategoryCollectionRequest(String module, String path, int categoryId, String age) {
            // For example, categoryId 5 with age "0-3" sends categoryId=5 and limitAge=1.
            super(module, path, params("categoryId", categoryId, "limitAge", limitAge(age)));
        }
    }

    public static class FlaggedCollectionRequest extends CollectionRequest {
        public FlaggedCollectionRequest(String module, String path, int extFlag, String age) {
            super(module, path, params("extFlag", extFlag, "limitAge", limitAge(age)));
        }
    }

    public static class SortedCollectionRequest extends CollectionRequest {
        public SortedCollectionRequest(String module, String path, int sortFlag, String age) {
            super(module, path, params("sortFlag", sortFlag, "limitAge", limitAge(age)));
        }
    }

    public static class CollectionListRequest extends CollectionRequest {
        public CollectionListRequest(String module, String path, int extFlag, int sortFlag, String age) {
            // Both flags are sent along with the age code.
            super(module, path, params("extFlag", extFlag, "sortFlag", sortFlag, "limitAge", limitAge(age)));
        }
    }

    /**
     * A page of stories and story collections, items {type: 1 story | 2 collection, data}.
     */
    public static class MixedStoryListRequest extends ApiRequests.ApiRequest<ResultList<BaseModel>> {
        public MixedStoryListRequest(String module, String path) {
            super(module, path);
        }

        @Override
        public ResultList<BaseModel> parseData(String jsonData) {
            // parseStoryItems already returns the unwrapped models, so no row type is involved
            // here.
            return new ResultList<BaseModel>(parseStoryItems(jsonData));
        }
    }

    /**
     * The age filter: "0-3" 1, "4-6" 4, "7-9" or "7+岁" 7, "我的年龄" 0, anything else (all ages) -1.
     */
    static int limitAge(String age) {
        // The matches are exact string comparisons; a null age matches nothing and gives -1.
        if ("0-3".equals(age)) {
            return 1;
        } else if ("4-6".equals(age)) {
            return 4;
        } else if ("7-9".equals(age) || "7+岁".equals(age)) {
            return 7;
        } else if ("我的年龄".equals(age)) {
            return 0;
        }
        return -1;
    }

    /**
     * Type 1 items are StoryInfo, type 2 StoryCollectionInfo; other types are skipped.
     */
    static List<BaseModel> parseStoryItems(String json) {
        List<BaseModel> items = new ArrayList<BaseModel>();
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An item with no type or a type that is not a number reads as 0 and is skipped.
                int type = item.optInt("type");
                if (type == 1) {
                    // A missing data key throws, which ends the loop; the items parsed before it
                    // are still returned.
                    items.add(gson.fromJson(item.getString("data"), StoryInfo.class));
                } else if (type == 2) {
                    items.add(gson.fromJson(item.getString("data"), StoryCollectionInfo.class));
                }
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return items;
    }

    /**
     * The collection with its stories; the caller sends it.
     */
    public static API.ApiRequest<StoryCollectionDetail> getCollectionDetail(long collectId, boolean sync) {
        // This uses module story2; loadCollectionDetail asks module story for the same path.
        return new ApiRequests.JsonRequest<StoryCollectionDetail>("story2", "getCollectItems.json", StoryCollectionDetail.class,
                params("collectId", collectId), sync);
    }

    /**
     * The same detail from the older endpoint, sent at once.
     */
    public static void loadCollectionDetail(long collectId, API.ResponseCallback<StoryCollectionDetail> callback) {
        // No sync flag is given here, and the request is sent as soon as it is built.
        new ApiRequests.JsonRequest<StoryCollectionDetail>("story", "getCollectItems.json", StoryCollectionDetail.class,
                params("collectId", collectId)).execute(callback);
    }

    /**
     * status 1 subscribes, any other value unsubscribes; the caller sends it.
     */
    public static API.Request<String> postSubscribeStory(int collectId, int status, int payType) {
        return new ApiRequests.JsonRequest<String>("subscribe", "postStory.json", String.class,
                params("sourceId", collectId, "status", status, "payType", payType));
    }

    /**
     * Creates the order of a story collection; the result is the order id. The caller sends it.
     */
    public static API.Request<String> createOrder(int collectId) {
        // Type 2 marks a story-collection order; BookApi.createOrder sends type 1 to the same
        // endpoint.
        return new ApiRequests.JsonRequest<String>("order", "createOrder.json", String.class,
                params("type", 2, "collectId", collectId, "deviceId", KaDaApplication.DEVICE_ID));
    }

    public static API.ApiRequest<String> cancelOrder(long orderId) {
        // The request is only built, and the caller has to send it.
        return new ApiRequests.JsonRequest<String>("order", "cancel.json", String.class, params("orderId", orderId));
    }

    /**
     * channel 1 Alipay, 2 WeChat; the answer is the payment payload. The caller sends it.
     */
    public static ApiRequests.ApiRequest<String> continuePay(int channel, long orderId) {
        return new ApiRequests.JsonRequest<String>("story2", "continuePay.json", String.class,
                params("channel", channel, "orderId", orderId));
    }

    /**
     * Sends the listened stories as readStorys (JSON); the caller sends it.
     */
    public static API.ApiRequest<String> commitReadStories(List<TrackingHelper.ReadingStoryInfo> stories, boolean sync) {
        Map<String, String> map = new HashMap<String, String>();
        // The whole list becomes one JSON array text under a single key, so the map is filled
        // directly rather than through params.
        map.put("readStorys", new Gson().toJson(stories));
        return new ApiRequests.JsonRequest<String>("reading", "commitReadStoryList.json", String.class, map, sync);
    }

    public static API.ApiRequest<List<StoryHistoryInfo>> getRecentlyReadStories(int pagingSize, int pagingNumber) {
        // pagingSize and pagingNumber select the page of the history.
        return new ApiRequests.JsonRequest<List<StoryHistoryInfo>>("reading", "getRecentlyStoryList.json",
                new TypeToken<List<StoryHistoryInfo>>() {
                }.getType(), params("pagingSize", pagingSize, "pagingNumber", pagingNumber));
    }
}
