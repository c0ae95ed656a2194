/*
 * Builds requests for story lists, collections, subscriptions, reading history and orders on top
 * of API.UrlAPI and API.PaginationUrlAPI. Each request fills its arguments in buildArgs and turns
 * the response body into models in parseResponseJsonData. Typed item lists are read with org.json:
 * each item has a "type" field and a "data" value, and the "data" value is handed to Gson. Plain
 * lists go straight to Gson. Some methods send the request themselves and pass the result to a
 * DefaultCallback held in a StrongReference; the others return the unsent UrlAPI for the caller to
 * run. The nested pagination classes store filters at construction and add them to the superclass
 * arguments, turning age labels into numeric limitAge codes.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionCategoryInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.model.SubscribeStoryInfo;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;
import com.caldevio.kada.module.order.model.VirtualOrderListInfo;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own: only static request builders and static nested pagination request
 * classes, so each call creates a fresh request object.
 */
public class StoryAPI {

    /**
     * Fetches the story list config with caching on and sends results to the referenced callback.
     * A cached copy goes to onLoadFromCache. The network result goes to onDataReceived and then
     * releases the callback. A failure goes to onException with the status code. If the reference
     * is null, or already holds no callback, each result is dropped without a call.
     */
    public static void getStoryConfig(final StrongReference<DefaultCallback> callbackStrongReference) {
        // The response body is parsed by DataListParser.parseStoryJson, so the callback receives a
        // List of BaseModelListVO both from the cache and from the network.
        API.UrlAPI<List<BaseModelListVO>> urlAPI = new API.UrlAPI<List<BaseModelListVO>>("conf", "getStoryList.json") {
            @Override
            public List<BaseModelListVO> parseResponseJsonData(String jsonData) {
                return DataListParser.parseStoryJson(jsonData);
            }
        };
        // Caching is switched on before get() is called, so this request runs with the cache flag
        // already set.
        urlAPI.setNeedCache(true);
        urlAPI.get(new API.CachedResponseHandler<List<BaseModelListVO>>() {
            @Override
            public void onFirstLoadFromCache(List<BaseModelListVO> baseModelList) {
                // The caller may pass a null reference, so every handler checks it before reading
                // the callback.
                if (callbackStrongReference == null) {
                    return;
                }
                // get() leaves the callback in the reference, because the network result normally
                // follows the cached one and onSuccess still needs to reach the same callback.
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onLoadFromCache(baseModelList);
            }

            @Override
            public void onSuccess(List<BaseModelListVO> baseModelList) {
                if (callbackStrongReference == null) {
                    return;
                }
                // getAndClear hands the callback over once. Any later delivery through this
                // reference finds null and returns early.
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(baseModelList);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                // Failure reads with get(), not getAndClear, so the callback stays referenced
                // after an error.
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, error_msg);
            }
        });
    }

    /**
     * Same cache-then-network flow and parsing as getStoryConfig, but from a different endpoint.
     */
    public static void getStoryHomeConfig(final StrongReference<DefaultCallback> callbackStrongReference) {
        API.UrlAPI<List<BaseModelListVO>> urlAPI = new API.UrlAPI<List<BaseModelListVO>>("conf", "getStoryModule.json") {
            @Override
            public List<BaseModelListVO> parseResponseJsonData(String jsonData) {
                return DataListParser.parseStoryJson(jsonData);
            }
        };
        urlAPI.setNeedCache(true);
        urlAPI.get(new API.CachedResponseHandler<List<BaseModelListVO>>() {
            @Override
            public void onFirstLoadFromCache(List<BaseModelListVO> baseModelList) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onLoadFromCache(baseModelList);
            }

            @Override
            public void onSuccess(List<BaseModelListVO> baseModelList) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(baseModelList);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, error_msg);
            }
        });
    }

    /**
     * Returns an unsent request to favorite/postStory.json with no response parser of its own. The
     * caller runs it and handles the result.
     */
    public static API.UrlAPI storyAPI_collectStory(final long sourceId, final int status, final int version) {
        API.UrlAPI urlAPI = new API.UrlAPI("favorite", "postStory.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                // When sourceId is 0, no arguments are added at all, so status and version are
                // dropped and the map goes out empty.
                if (sourceId != 0) {
                    args.put("sourceId", String.valueOf(sourceId));
                    args.put("status", String.valueOf(status));
                    args.put("version", String.valueOf(version));
                }
                return args;
            }
        };
        return urlAPI;
    }

    /**
     * Sends a subscribe or unsubscribe request at once. When the reference is null, it returns
     * before any request is built. Both success and failure use getAndClear, so the callback is
     * released after the first result. Failure calls the one-argument onException with only the
     * message, so the status code is not passed on.
     */
    public static void storyAPI_subscribe(final long sourceId, final int status, final int version, final StrongReference<DefaultCallback> callbackStrongRef) {
        if(callbackStrongRef == null) return;
        new API.UrlAPI<String>("subscribe", "postStory.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                // Unlike storyAPI_collectStory, the three arguments are always sent, even when
                // sourceId is 0.
                args.put("sourceId", String.valueOf(sourceId));
                args.put("status", String.valueOf(status));
                args.put("version", String.valueOf(version));
                return args;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                // The body is returned unchanged as a String. An empty or null body becomes null,
                // so onDataReceived may receive null.
                if(!TextUtils.isEmpty(jsonData)) return jsonData;
                return null;
            }
        }.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String data) {
                if (callbackStrongRef == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongRef.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                if(callbackStrongRef == null){
                    return;
                }
                DefaultCallback callback = callbackStrongRef.getAndClear();
                if(callback == null){
                    return;
                }
                callback.onException(error_msg);
            }
        });
    }

    /**
     * Returns a cached, unsent request for the subscription list. It asks for page 1 with a page
     * size of 10000, so the whole list is expected in a single page. The parser splits the
     * response object into two StoryListItem lists and wraps them in a SubscribeStoryInfo.
     */
    public static API.UrlAPI storyAPI_subscribeList() {
        API.UrlAPI<SubscribeStoryInfo> urlAPI = new API.UrlAPI<SubscribeStoryInfo>("subscribe", "getStory2List.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                args.put("pagingNumber", "1");
                args.put("pagingSize" , "10000");
                return args;
            }

            @Override
            public SubscribeStoryInfo parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    List<StoryListItem> contentList = new ArrayList<>();
                    List<StoryListItem> contentListFree = new ArrayList<>();

                    // The body must be a JSON object holding both "chargeList" and "freesList". If
                    // either key is missing, get throws JSONException; if either value is not an
                    // array, the cast throws ClassCastException. Both end in the catch below,
                    // which returns null.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONArray dataArray = (JSONArray) jsonObject.get("chargeList");
                    JSONArray dataArrayFree = (JSONArray) jsonObject.get("freesList");


                    // Entries from "chargeList" are added to contentListFree, which becomes the
                    // first constructor argument of SubscribeStoryInfo.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataJsonObject = dataArray.getJSONObject(i);
                        int type = dataJsonObject.getInt("type");

                        // Both flags are optional. getInt throws when a key is missing or not
                        // numeric, the empty catch swallows it, and the flag keeps its default of
                        // 0.
                        int unsubscribeFlag = 0;
                        int notFree = 0;
                        try {
                            unsubscribeFlag = dataJsonObject.getInt("unsubscribeFlag");
                        }catch (Throwable e){
                        }

                        try {
                            notFree = dataJsonObject.getInt("subscribe");
                        }catch (Throwable e){
                        }


                        // Type 1 reads "data" as a StoryInfo, and types 2, 3 and 4 read it as a
                        // StoryCollectionInfo. Any other type is skipped without error. For
                        // example, types 1, 5 and 3 produce two items.
                        if (type == 1) {
                            StoryInfo storyInfo = gson.fromJson(dataJsonObject.getString("data"), StoryInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentListFree.add(storyListItem);
                        } else if (type == 2 || type == 3 || type == 4) {
                            StoryCollectionInfo storyCollectionInfo = gson.fromJson(dataJsonObject.getString("data"), StoryCollectionInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyCollectionInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentListFree.add(storyListItem);
                        }
                    }
                    
                    
                    // Entries from "freesList" are added to contentList, which becomes the second
                    // constructor argument.
                    for (int i = 0; i < dataArrayFree.length(); i++) {
                        JSONObject dataJsonObject = dataArrayFree.getJSONObject(i);
                        int type = dataJsonObject.getInt("type");
                        int notFree = 0;
                        int unsubscribeFlag = 0;
                        // Only JSONException is caught for this flag, which is what getInt throws
                        // for a missing or non-numeric key, so the default stays 0 as in the first
                        // loop.
                        try {
                            unsubscribeFlag = dataJsonObject.getInt("unsubscribeFlag");
                        }catch (JSONException e){
                        }

                        try {
                            notFree = dataJsonObject.getInt("subscribe");
                        }catch (Throwable e){
                        }
                        if (type == 1) {
                            StoryInfo storyInfo = gson.fromJson(dataJsonObject.getString("data"), StoryInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentList.add(storyListItem);
                        } else if (type == 2 || type == 3 || type == 4) {
                            StoryCollectionInfo storyCollectionInfo = gson.fromJson(dataJsonObject.getString("data"), StoryCollectionInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyCollectionInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentList.add(storyListItem);
                        }
                    }
                    
                    // The argument order decides which list SubscribeStoryInfo treats as its first
                    // and second content.
                    SubscribeStoryInfo subscribeStoryInfo = new SubscribeStoryInfo( contentListFree, contentList);
                    return subscribeStoryInfo;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        urlAPI.setNeedCache(true);
        return urlAPI;
    }

    /**
     * Same paging arguments and item handling as storyAPI_subscribeList, but from a different
     * endpoint. Here the body is a top-level JSON array, and every item goes into one list passed
     * to the one-argument SubscribeStoryInfo constructor.
     */
    public static API.UrlAPI storyAPI_subscribeListV40() {
        API.UrlAPI<SubscribeStoryInfo> urlAPI = new API.UrlAPI<SubscribeStoryInfo>("subscribe", "getSubscribeStory2List.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                args.put("pagingNumber", "1");
                args.put("pagingSize" , "10000");
                return args;
            }

            @Override
            public SubscribeStoryInfo parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    List<StoryListItem> contentListFree ;
                    contentListFree = new ArrayList<>();
                    // new JSONArray throws if the body is an object or is not JSON. The catch
                    // below then returns null.
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        int type = dataJsonObject.getInt("type");
                        int unsubscribeFlag = 0;
                        int notFree = 0;
                        try {
                            unsubscribeFlag = dataJsonObject.getInt("unsubscribeFlag");
                        }catch (Throwable e){
                        }
                        try {
                            notFree = dataJsonObject.getInt("subscribe");
                        }catch (Throwable e){
                        }

                        // The flags are read as in storyAPI_subscribeList: absent or non-numeric
                        // values stay 0 before they are copied onto the item.
                        if (type == 1) {
                            StoryInfo storyInfo = gson.fromJson(dataJsonObject.getString("data"), StoryInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentListFree.add(storyListItem);
                        } else if (type == 2 || type == 3 || type == 4) {
                            StoryCollectionInfo storyCollectionInfo = gson.fromJson(dataJsonObject.getString("data"), StoryCollectionInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyCollectionInfo);
                            storyListItem.unsubscribeFlag = unsubscribeFlag;
                            storyListItem.subscribe = notFree;
                            contentListFree.add(storyListItem);
                        }
                    }
                    SubscribeStoryInfo subscribeStoryInfo = new SubscribeStoryInfo( contentListFree);
                    return subscribeStoryInfo;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        urlAPI.setNeedCache(true);
        return urlAPI;
    }

    /**
     * Returns an unsent, uncached request for the items of one source id. The parser keeps the
     * numeric type in each StoryListItem and skips types outside 1 to 4. For example, an array
     * with types 2 and 7 yields a one-element list. Any parse error yields null.
     */
    public static API.UrlAPI getStoryInfoByStoryId(final long storyId) {
        return new API.UrlAPI<List<StoryListItem>>("story2", "getList.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                args.put("sourceId", String.valueOf(storyId));
                return args;
            }

            @Override
            public List<StoryListItem> parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    List<StoryListItem> itemList;
                    itemList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        int type = dataJsonObject.getInt("type");
                        if (type == 1) {
                            StoryInfo storyInfo = gson.fromJson(dataJsonObject.getString("data"), StoryInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyInfo);
                            itemList.add(storyListItem);
                        } else if (type == 2 || type == 3 || type == 4) {
                            StoryCollectionInfo storyCollectionInfo = gson.fromJson(dataJsonObject.getString("data"), StoryCollectionInfo.class);
                            StoryListItem storyListItem = new StoryListItem(type, storyCollectionInfo);
                            itemList.add(storyListItem);
                        }
                    }

                    return itemList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
    }

    /**
     * Returns a cached, unsent request that sends one id under the plural key "collectIds". Only
     * the first element of the returned collection list is used. A null or empty list, or a parse
     * error, gives null.
     */
    public static API.UrlAPI getCollectionListByCollectId(final long collectId) {
        API.UrlAPI urlAPI = new API.UrlAPI<StoryCollectionInfo>("story2", "getCollectList.json") {

            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> args = new API.ParamsMap<>();
                // Concatenating with the empty string gives the same decimal text as
                // String.valueOf, for example 42 becomes "42".
                args.put("collectIds", "" + collectId);
                return args;
            }

            @Override
            public StoryCollectionInfo parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    List<StoryCollectionInfo> itemList = gson.fromJson(jsonData, new TypeToken<List<StoryCollectionInfo>>() {
                    }.getType());
                    if (itemList != null && itemList.size() > 0) {
                        return itemList.get(0);
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        urlAPI.setNeedCache(true);
        return urlAPI;
    }

    /**
     * Loads a collection's item detail with caching and sends the cached and network results to
     * the referenced callback. needLogin is passed as the third UrlAPI argument. When the
     * reference is null, no request is made at all. All three handlers read with get(), so a
     * callback may receive onLoadFromCache and then onDataReceived, and it stays referenced
     * afterwards.
     */
    public static void storyAPI_collectItemList(final long collectId,
                                                boolean needLogin,
                                                final StrongReference<DefaultCallback> callbackStrongReference) {
        if (callbackStrongReference == null) {
            return;
        }
        final API.UrlAPI<StoryCollectionDetail> urlAPI = new API.UrlAPI<StoryCollectionDetail>("story2", "getCollectItems.json", needLogin) {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> paramsMap = new API.ParamsMap<>();
                paramsMap.put("collectId", String.valueOf(collectId));
                return paramsMap;
            }

            @Override
            public StoryCollectionDetail parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    // The TypeToken names a non-generic class, so Gson maps the whole body onto
                    // one StoryCollectionDetail. A Gson failure is logged and gives null.
                    StoryCollectionDetail storyCollectionDetail = gson.fromJson(jsonData,
                                                                                new TypeToken<StoryCollectionDetail>() {
                                                                                    }.getType());
                    return storyCollectionDetail;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        urlAPI.setNeedCache(true);
        urlAPI.get(new API.CachedResponseHandler<StoryCollectionDetail>() {
            @Override
            public void onFirstLoadFromCache(StoryCollectionDetail object) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onLoadFromCache(object);
            }

            @Override
            public void onSuccess(StoryCollectionDetail object) {
                if (callbackStrongReference == null) {
                    return;
                }
                // Unlike getStoryConfig, success uses get() here, so the callback stays
                // referenced after the network result.
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(object);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.get();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, error_msg);
            }
        });
    }

    /**
     * Returns an unsent request that reports reading records. The whole list is serialized by Gson
     * into one JSON array string under "readStorys". For a null or empty list, the parameter is
     * left out and the request carries no arguments.
     */
    public static API.UrlAPI commitReadStoryList(final List<TrackingHelper.ReadingStoryInfo> readingStoryInfoList , boolean needLogin) {
        API.UrlAPI urlAPI = new API.UrlAPI("reading", "commitReadStoryList.json", needLogin) {

            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                if (readingStoryInfoList != null && readingStoryInfoList.size() > 0) {
                    params.put("readStorys", new Gson().toJson(readingStoryInfoList));
                }
                return params;
            }
        };
        return urlAPI;
    }

    /**
     * Returns an unsent request for recently read stories. The login flag is fixed to true, and
     * the page number and page size come from the caller. parseResponseJsonData starts from null,
     * so a Gson failure returns null. Gson also gives null for an empty body.
     */
    public static API.UrlAPI getRecentlyStoryList(final int pageSize,final int pageNumber) {
        API.UrlAPI urlAPI = new API.UrlAPI<List<StoryHistoryInfo>>("reading", "getRecentlyStoryList.json", true) {

            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("pagingNumber", String.valueOf(pageNumber));
                params.put("pagingSize", String.valueOf(pageSize));
                return params;
            }

            @Override
            public List<StoryHistoryInfo> parseResponseJsonData(String jsonData) {
                List<StoryHistoryInfo> storyHistoryInfoList = null;
                try {
                    storyHistoryInfoList = new Gson().fromJson(jsonData,
                                                                 new TypeToken<List<StoryHistoryInfo>>() {
                                                                 }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return storyHistoryInfoList;
            }
        };
        return urlAPI;
    }

    /**
     * Loads the category list at once, with the path taken from API.MORE_CATEGORY_URL() and the
     * base URL replaced by API.CDN_URL for this request only. The result is not cached. Both
     * handlers use getAndClear, so the callback gets one result and is then released. A null
     * reference drops the result.
     */
    public static void getStoryCategoryList(final StrongReference<DefaultCallback> callbackReference) {
        new API.UrlAPI("story2", API.MORE_CATEGORY_URL()) {

            @Override
            public String getBaseUrl() {
                return API.CDN_URL;
            }

            @Override
            public List<StoryCollectionCategoryInfo> parseResponseJsonData(String jsonData) {
                List<StoryCollectionCategoryInfo> resultList = new ArrayList<>();
                try {
                    // Each array element is turned back into text with toString and parsed by Gson
                    // on its own. An empty array gives an empty list, not null.
                    JSONArray jsonArray = new JSONArray(jsonData);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        StoryCollectionCategoryInfo item = gson.fromJson(jo.toString(), StoryCollectionCategoryInfo.class);
                        resultList.add(item);
                    }
                    return resultList;
                } catch (JSONException e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(new API.ResponseHandler<List<StoryCollectionCategoryInfo>>() {
            @Override
            public void onSuccess(List<StoryCollectionCategoryInfo> ret) {
                if(callbackReference == null) return;
                DefaultCallback callback = callbackReference.getAndClear();
                if(callback == null) return;
                callback.onDataReceived(ret);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if(callbackReference == null) return;
                DefaultCallback callback = callbackReference.getAndClear();
                if(callback == null) return;
                callback.onException(statusCode, error_msg);
            }

        });

    }

    /**
     * Returns an unsent order-cancel request that sends only orderId. It overrides no parser, so
     * the type argument does not change how the response is read.
     */
    public static API.UrlAPI storyAPI_orderCancel(final int orderId) {
        API.UrlAPI urlAPI = new API.UrlAPI<VirtualOrderListInfo.OrderItemInfo>("order" , "cancel.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("orderId", String.valueOf(orderId));
                return params;
            }
        };
        return urlAPI;
    }

    /**
     * Returns an unsent request whose parser passes the body through as a raw String. The
     * arguments start from whatever map the superclass builds, or a new HashMap when that is null,
     * and channel and orderId are added on top, replacing any entries with the same keys.
     */
    public static API.UrlAPI storyAPI_continuePay(final int channel,final int orderId) {
        return new API.UrlAPI<String>("story2", "continuePay.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> map = super.buildArgs();
                if(map == null) {
                    map = new HashMap<String, String>();
                }
                map.put("channel", Integer.toString(channel));
                map.put("orderId", Integer.toString(orderId));

                return map;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                return jsonData;
            }
        };
    }

    /**
     * Sends a collection detail request to the "story" module at once and gives the caller's
     * handler the result directly, with no cache and no StrongReference. A Gson failure returns
     * null without logging, unlike storyAPI_collectItemList.
     */
    public static void getOldStoryCollectionDetail(final long collectId, API.ResponseHandler<StoryCollectionDetail> responseHandler) {
        new API.UrlAPI<StoryCollectionDetail>("story" , "getCollectItems.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if(args == null) {
                    args = new HashMap<String, String>();
                }
                args.put("collectId", String.valueOf(collectId));
                return args;
            }

            @Override
            public StoryCollectionDetail parseResponseJsonData(String jsonData) {
                try {
                    Gson gson = new Gson();
                    StoryCollectionDetail storyCollectionDetail = gson.fromJson(jsonData,
                                                                                new TypeToken<StoryCollectionDetail>() {
                                                                                }.getType());
                    return storyCollectionDetail;
                } catch (Exception e) {
                    return null;
                }
            }
        }.get(responseHandler);
    }

    /**
     * Pagination request that reads typed items into a flat BaseModel list. StoryInfo and
     * StoryCollectionInfo objects are added directly, without a StoryListItem wrapper, so the
     * numeric type is not kept. It adds no arguments of its own beyond the superclass paging.
     */
    public static class PaginationCollectionListAPI extends API.PaginationUrlAPI<BaseModel> {

        public PaginationCollectionListAPI(String module, String path) {
            super(module, path);
        }

        @Override
        public PaginationData<BaseModel> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                List<BaseModel> baseModelList = new ArrayList<>();
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    int type = json.getInt("type");
                    if (type == 1) {
                        StoryInfo storyInfo = gson.fromJson(json.getString("data"), StoryInfo.class);
                        baseModelList.add(storyInfo);
                    } else if (type == 2 || type == 3 || type == 4) {
                        StoryCollectionInfo storyCollectionInfo = gson.fromJson(json.getString("data"), StoryCollectionInfo.class);
                        baseModelList.add(storyCollectionInfo);
                    }
                }
                // PaginationData wraps just this page's list. Any parse error gives null instead
                // of an empty page.
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated recommendation list filtered by an age label. The label is stored in mLimitAge,
     * which has no access modifier, and buildArgs turns it into a numeric limitAge.
     */
    public static class RecommendPaginationListAPI extends API.PaginationUrlAPI<StoryListItem> {

        String mLimitAge;

        public RecommendPaginationListAPI(String module, String path, String limitAge) {
            super(module, path);
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            // Only the bare labels map: "0-3" to 1, "4-6" to 4, "7-9" to 7 and "所有年龄" to -1. For
            // example, "4-6" sends limitAge=4. For null, empty, "我的年龄" or any other label such as
            // "0-3岁", the parameter is left out.
            if(mLimitAge != null && mLimitAge.length() > 0 && !TextUtils.equals("我的年龄" , mLimitAge)){
                if(TextUtils.equals(mLimitAge , "0-3")){
                    args.put("limitAge", String.valueOf(1));
                }else if(TextUtils.equals(mLimitAge , "4-6")){
                    args.put("limitAge", String.valueOf(4));
                }else if(TextUtils.equals(mLimitAge , "7-9")){
                    args.put("limitAge", String.valueOf(7));
                }else if(TextUtils.equals(mLimitAge , "所有年龄")){
                    args.put("limitAge", String.valueOf(-1));
                }
            }
            return args;
        }

        /**
         * Unlike PaginationCollectionListAPI, each item is wrapped in a StoryListItem that keeps
         * its type. Types outside 1 to 4 are skipped.
         */
        @Override
        public PaginationData<StoryListItem> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                List<StoryListItem> baseModelList = new ArrayList<>();
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    int type = json.getInt("type");
                    if (type == 1) {
                        StoryInfo storyInfo = gson.fromJson(json.getString("data"), StoryInfo.class);
                        StoryListItem storyListItem = new StoryListItem(type, storyInfo);
                        baseModelList.add(storyListItem);
                    } else if (type == 2 || type == 3 || type == 4) {
                        StoryCollectionInfo storyCollectionInfo = gson.fromJson(json.getString("data"), StoryCollectionInfo.class);
                        StoryListItem storyListItem = new StoryListItem(type, storyCollectionInfo);
                        baseModelList.add(storyListItem);
                    }
                }
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated collection list for one category, with an age filter. categoryId is added after
     * the age logic on every build.
     */
    public static class PaginationCategoryCollectionListAPI extends API.PaginationUrlAPI<StoryCollectionInfo> {

        private int mCategoryId;
        private String mLimitAge;

        public PaginationCategoryCollectionListAPI(String module, String path, int categoryId, String limitAge) {
            super(module, path);
            mCategoryId = categoryId;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            if(mLimitAge != null && mLimitAge.length() > 0){
                // Both the bare and the suffixed labels are accepted. "7-9" and "7+岁" both give 7,
                // and "所有年龄" and "全部" both give -1. Any unmatched label adds no limitAge.
                if(TextUtils.equals(mLimitAge , "0-3") || TextUtils.equals(mLimitAge , "0-3岁")){
                    args.put("limitAge", String.valueOf(1));
                }else if(TextUtils.equals(mLimitAge , "4-6") || TextUtils.equals(mLimitAge , "4-6岁")){
                    args.put("limitAge", String.valueOf(4));
                }else if(TextUtils.equals(mLimitAge , "7-9") || TextUtils.equals(mLimitAge , "7+岁")){
                    args.put("limitAge", String.valueOf(7));
                }else if(TextUtils.equals(mLimitAge , "所有年龄") || TextUtils.equals(mLimitAge , "全部")){
                    args.put("limitAge", String.valueOf(-1));
                }else if (TextUtils.equals(mLimitAge, "我的年龄")) {
                    // Login state is read each time the arguments are built, not at construction.
                    // A logged-in user sends limitAge=0 for "我的年龄", and a logged-out user sends
                    // -1, the same code as the all-ages labels.
                    if (UserService.getInstance().isLogining()) {
                        args.put("limitAge", String.valueOf(0));
                    } else {
                        args.put("limitAge", String.valueOf(-1));
                    }
                }
            }
            args.put("categoryId", String.valueOf(mCategoryId));
            return args;
        }

        @Override
        public PaginationData<StoryCollectionInfo> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                // The body is expected to be a plain array of collections and is read by Gson in
                // one step. A parse failure gives null.
                List<StoryCollectionInfo> baseModelList = gson.fromJson(jsonData, new TypeToken<List<StoryCollectionInfo>>() {
                }.getType());
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated collection list for a special flag. extFlag is sent on every build as a decimal
     * string. Age labels map as in PaginationCategoryCollectionListAPI, except that "我的年龄" is
     * excluded and adds no limitAge.
     */
    public static class PaginationSpecialCollectionListAPI extends API.PaginationUrlAPI<StoryCollectionInfo> {

        private long mExtFlag;
        private String mLimitAge;

        public PaginationSpecialCollectionListAPI(String module, String path, long extFlag, String mLimitAge) {
            super(module, path);
            mExtFlag = extFlag;
            this.mLimitAge = mLimitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("extFlag", String.valueOf(mExtFlag));
            if(mLimitAge != null && mLimitAge.length() > 0 && !TextUtils.equals("我的年龄" , mLimitAge)){
                if(TextUtils.equals(mLimitAge , "0-3") || TextUtils.equals(mLimitAge , "0-3岁")){
                    args.put("limitAge", String.valueOf(1));
                }else if(TextUtils.equals(mLimitAge , "4-6") || TextUtils.equals(mLimitAge , "4-6岁")){
                    args.put("limitAge", String.valueOf(4));
                }else if(TextUtils.equals(mLimitAge , "7-9") || TextUtils.equals(mLimitAge , "7+岁")){
                    args.put("limitAge", String.valueOf(7));
                }else if(TextUtils.equals(mLimitAge , "所有年龄") || TextUtils.equals(mLimitAge , "全部")){
                    args.put("limitAge", String.valueOf(-1));
                }
            }
            return args;
        }

        @Override
        public PaginationData<StoryCollectionInfo> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                List<StoryCollectionInfo> baseModelList = gson.fromJson(jsonData, new TypeToken<List<StoryCollectionInfo>>() {
                }.getType());
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated collection list that sends both sortFlag and extFlag on every build. The age label
     * mapping is the same as in PaginationSpecialCollectionListAPI.
     */
    public static class PaginationExtSortCollectionListAPI extends API.PaginationUrlAPI<StoryCollectionInfo> {

        private long mExtFlag;
        private long mSortFlag;
        private String mLimitAge;

        public PaginationExtSortCollectionListAPI(String module, String path, long extFlag, long sortFlag, String limitAge) {
            super(module, path);
            mExtFlag = extFlag;
            mSortFlag = sortFlag;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("sortFlag", String.valueOf(mSortFlag));
            args.put("extFlag", String.valueOf(mExtFlag));
            // "我的年龄" is excluded here as well, so it never produces the login-dependent code used
            // by the category list.
            if(mLimitAge != null && mLimitAge.length() > 0 && !TextUtils.equals("我的年龄" , mLimitAge)){
                if(TextUtils.equals(mLimitAge , "0-3") || TextUtils.equals(mLimitAge , "0-3岁")){
                    args.put("limitAge", String.valueOf(1));
                }else if(TextUtils.equals(mLimitAge , "4-6") || TextUtils.equals(mLimitAge , "4-6岁")){
                    args.put("limitAge", String.valueOf(4));
                }else if(TextUtils.equals(mLimitAge , "7-9") || TextUtils.equals(mLimitAge , "7+岁")){
                    args.put("limitAge", String.valueOf(7));
                }else if(TextUtils.equals(mLimitAge , "所有年龄") || TextUtils.equals(mLimitAge , "全部")){
                    args.put("limitAge", String.valueOf(-1));
                }
            }
            return args;
        }

        @Override
        public PaginationData<StoryCollectionInfo> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                List<StoryCollectionInfo> baseModelList = gson.fromJson(jsonData, new TypeToken<List<StoryCollectionInfo>>() {
                }.getType());
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated collection list that sends sortFlag on every build. The age labels map as in the
     * other sorted and special lists.
     */
    public static class PaginationSortCollectionListAPI extends API.PaginationUrlAPI<StoryCollectionInfo> {

        private long mSortFlag;
        private String mLimitAge;

        public PaginationSortCollectionListAPI(String module, String path, long sortFlag, String limitAge) {
            super(module, path);
            mSortFlag = sortFlag;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("sortFlag", String.valueOf(mSortFlag));
            if(mLimitAge != null && mLimitAge.length() > 0 && !TextUtils.equals("我的年龄" , mLimitAge)){
                if(TextUtils.equals(mLimitAge , "0-3") || TextUtils.equals(mLimitAge , "0-3岁")){
                    args.put("limitAge", String.valueOf(1));
                }else if(TextUtils.equals(mLimitAge , "4-6") || TextUtils.equals(mLimitAge , "4-6岁")){
                    args.put("limitAge", String.valueOf(4));
                }else if(TextUtils.equals(mLimitAge , "7-9") || TextUtils.equals(mLimitAge , "7+岁")){
                    args.put("limitAge", String.valueOf(7));
                }else if(TextUtils.equals(mLimitAge , "所有年龄") || TextUtils.equals(mLimitAge , "全部")){
                    args.put("limitAge", String.valueOf(-1));
                }
            }
            return args;
        }

        @Override
        public PaginationData<StoryCollectionInfo> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                List<StoryCollectionInfo> baseModelList = gson.fromJson(jsonData, new TypeToken<List<StoryCollectionInfo>>() {
                }.getType());
                return new PaginationData<>(baseModelList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

    /**
     * Paginated order list. The order type is given at construction and sent as "type", and
     * "sourceType" is fixed at 0.
     */
    public static class PaginationStoryOrderListAPI extends API.PaginationUrlAPI<VirtualOrderListInfo.OrderItemInfo> {

        private int mType;

        public PaginationStoryOrderListAPI(String module, String path, int orderType) {
            super(module, path);
            mType = orderType;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("type" , String.valueOf(mType));
            args.put("sourceType" , String.valueOf(0));
            return args;
        }

        @Override
        public PaginationData<VirtualOrderListInfo.OrderItemInfo> parseResponseJsonData(String jsonData) {
            try {
                Gson gson = new Gson();
                JSONObject jo = new JSONObject(jsonData);
                // totalCount is checked before the full Gson parse. Zero or a negative count
                // returns null at once, and a missing key throws and also ends in null. An empty
                // order list and a failure therefore look the same to the caller.
                int count = jo.getInt("totalCount");
                if(count <= 0) return null;
                // The whole body maps onto VirtualOrderListInfo, and only its getOrderList() items
                // become the page content.
                VirtualOrderListInfo orderListInfo = gson.fromJson(jsonData, new TypeToken<VirtualOrderListInfo>() {}.getType());

                return new PaginationData<>(orderListInfo.getOrderList());
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }

    }

}
