/*
 * Static wrappers for the server's medal endpoints, each an anonymous API.UrlAPI bound to the
 * "medal" module and one JSON path. Where a request needs parameters, the subclass overrides
 * buildArgs to add them on top of the base arguments, and every subclass overrides
 * parseResponseJsonData to turn the raw JSON text into a typed value with Gson. The first two
 * methods hand the caller's API.ResponseHandler straight to get or post. The other four take a
 * StrongReference holding a DefaultCallback and, on reply, take the callback out with getAndClear
 * before calling it.
 */
package com.caldevio.kada.medal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.api.API;
import com.caldevio.kada.module.medal.MedalCategoryExtendVO;
import com.caldevio.kada.module.medal.MedalCategoryVO;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.caldevio.logger.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 勋章相关的API
 */

public class MedalAPI {
    // 获取新颁发的勋章
    public static void getNewGrantedMedalIdList(API.ResponseHandler<List<Integer>> handler) {
        // Sent with setNeedCache(false) and as a GET; the reply body is a JSON array of medal ids.
        new API.UrlAPI<List<Integer>>("medal", "show.json") {
            @Override
            public List<Integer> parseResponseJsonData(String rspData) {
                // Null or empty text yields null rather than an empty list; a Gson parse exception
                // is not caught here, so it leaves this method, unlike the parsers of the four
                // StrongReference methods.
                if (rspData != null && rspData.length() > 0) {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime;
                    // with a raw List type Gson would fill the list with Double values instead of
                    // Integer.
                    Type itemsType = new TypeToken<ArrayList<Integer>>() {
                    }.getType();
                    List<Integer> dataArray = new Gson().fromJson(rspData, itemsType);
                    return dataArray;
                }
                return null;
            }
        }.setNeedCache(false).get(handler);
    }

    /**
     * Posts the given counters to the commit endpoint, whose reply is also a JSON array of medal
     * ids. Null or empty data returns at once, and then the handler is never called, so a caller
     * must not wait on it in that case.
     */
    public static void commitUserTrack(final Map<String, Long> data, API.ResponseHandler<List<Integer>> handler) {
        if (data == null || data.size() == 0) {
            return;
        }
        new API.UrlAPI<List<Integer>>("medal", "commit.json") {

            @Override
            public List<Integer> parseResponseJsonData(String rspData) {
                if (rspData != null && rspData.length() > 0) {
                    // Same parsing as show.json: null or empty text gives null, and a parse
                    // exception is not caught.
                    Type itemsType = new TypeToken<ArrayList<Integer>>() {
                    }.getType();
                    List<Integer> dataArray = new Gson().fromJson(rspData, itemsType);
                    return dataArray;
                }
                return null;
            }

            @Override
            protected Map<String, String> buildArgs() {
                // The counters are layered over the base arguments, so a counter whose key equals
                // a base argument's key overwrites it.
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<String, String>();
                }

                // Each Long is sent as decimal text, e.g. 3L gives "3"; a null value becomes the
                // text "null" through String.valueOf(Object).
                for (Map.Entry<String, Long> entry : data.entrySet()) {
                    args.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                return args;
            }
        }.setNeedCache(false).post(handler);
    }

    /**
     * 获取勋章类目列表
     */
    public static void getMedalCategoryList(final StrongReference<DefaultCallback> callbackStrongReference) {
        // With no holder there is nobody to notify, so no request is made at all.
        if (callbackStrongReference == null) {
            return;
        }
        // No setNeedCache call here, so this request keeps the UrlAPI default cache setting,
        // unlike the two requests above.
        new API.UrlAPI<List<MedalCategoryVO>>("medal", "getMedalCategoryList.json") {
            @Override
            public List<MedalCategoryVO> parseResponseJsonData(String rspData) {
                // Any parse failure is logged and turned into null, so this method returns null
                // for a malformed body as well as for an empty one.
                try {
                    if (!TextUtils.isEmpty(rspData)) {
                        List<MedalCategoryVO> ns = new Gson()
                                .fromJson(rspData, new TypeToken<List<MedalCategoryVO>>() {
                                }.getType());
                        return ns;
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(new API.ResponseHandler<List<MedalCategoryVO>>() {
            @Override
            public void onSuccess(List<MedalCategoryVO> data) {
                if (callbackStrongReference == null) {
                    return;
                }
                // The callback is read from the holder when the reply arrives, not when the
                // request starts, so whatever callback the holder contains at that moment is the
                // one told.
                DefaultCallback callback = callbackStrongReference.getAndClear();

                if (callback != null) {
                    callback.onDataReceived(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                // Failure takes the same path as success: the holder's current callback receives
                // errorCode and msg unchanged through onException.
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback != null) {
                    callback.onException(errorCode, msg);
                }
            }
        });
    }

    /**
     * 获取某一勋章类目下面的所有勋章列表
     */
    public static void getMedalListByCategoryId(final long categoryId,
                                                final StrongReference<DefaultCallback> callbackStrongReference) {
        // Without a holder no request is sent.
        if (callbackStrongReference == null) {
            return;
        }
        new API.UrlAPI<List<MedalDetailVO>>("medal", "getMedalListByCategoryId.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<String, String>();
                }
                // The id travels as decimal text, e.g. 42 gives categoryId=42.
                args.put("categoryId", String.valueOf(categoryId));
                return args;
            }

            @Override
            public List<MedalDetailVO> parseResponseJsonData(String rspData) {
                // A malformed body is logged and yields null, the same as an empty one.
                try {
                    if (!TextUtils.isEmpty(rspData)) {
                        List<MedalDetailVO> ns = new Gson()
                                .fromJson(rspData, new TypeToken<List<MedalDetailVO>>() {
                                }.getType());
                        return ns;
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(new API.ResponseHandler<List<MedalDetailVO>>() {
            @Override
            public void onSuccess(List<MedalDetailVO> data) {
                if (callbackStrongReference == null) {
                    return;
                }
                // The holder's callback at reply time receives the parsed list, which may be null.
                DefaultCallback callback = callbackStrongReference.getAndClear();

                if (callback != null) {
                    callback.onDataReceived(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback != null) {
                    callback.onException(errorCode, msg);
                }
            }
        });
    }

    /**
     * categoryIdList is sent unchanged as the categoryIds parameter; MedalManager.loadMedals
     * builds it as comma-joined category ids such as "1,2,5". The reply is one entry per category,
     * each carrying its medals.
     */
    public static void getMedalListByCategoryIdList(final String categoryIdList,
                                                    final StrongReference<DefaultCallback> callbackStrongReference) {
        if (callbackStrongReference == null) {
            return;
        }
        new API.UrlAPI<List<MedalCategoryExtendVO>>("medal", "getMedalListByCategoryIdList.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<String, String>();
                }
                args.put("categoryIds", categoryIdList);
                return args;
            }

            @Override
            public List<MedalCategoryExtendVO> parseResponseJsonData(String rspData) {
                // Parse failures are logged and give null, like the other StrongReference methods.
                try {
                    if (!TextUtils.isEmpty(rspData)) {
                        List<MedalCategoryExtendVO> ns = new Gson()
                                .fromJson(rspData, new TypeToken<List<MedalCategoryExtendVO>>() {
                                }.getType());
                        return ns;
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(new API.ResponseHandler<List<MedalCategoryExtendVO>>() {
            @Override
            public void onSuccess(List<MedalCategoryExtendVO> data) {
                if (callbackStrongReference == null) {
                    return;
                }
                // Same delivery as the other lookups: the current callback in the holder gets the
                // data.
                DefaultCallback callback = callbackStrongReference.getAndClear();

                if (callback != null) {
                    callback.onDataReceived(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback != null) {
                    callback.onException(errorCode, msg);
                }
            }
        });
    }

    /**
     * 获得某一枚勋章的详细信息
     */
    public static void getMedalDetail(final long medalId,
                                      final StrongReference<DefaultCallback> callbackStrongReference) {
        // Without a holder no request is sent.
        if (callbackStrongReference == null) {
            return;
        }
        new API.UrlAPI<MedalDetailVO>("medal", "getMedalDetail.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<String, String>();
                }
                // medalId is sent as decimal text under the medalId parameter.
                args.put("medalId", String.valueOf(medalId));
                return args;
            }

            @Override
            public MedalDetailVO parseResponseJsonData(String rspData) {
                try {
                    if (!TextUtils.isEmpty(rspData)) {
                        // Parses one object, not a list; the TypeToken of a non-generic class
                        // gives the plain class type, so Gson builds a single MedalDetailVO.
                        MedalDetailVO ns = new Gson()
                                .fromJson(rspData, new TypeToken<MedalDetailVO>() {
                                }.getType());
                        return ns;
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        }.get(new API.ResponseHandler<MedalDetailVO>() {
            @Override
            public void onSuccess(MedalDetailVO data) {
                if (callbackStrongReference == null) {
                    return;
                }
                // The holder may have been refilled since the request started, in which case the
                // newest callback receives this detail.
                DefaultCallback callback = callbackStrongReference.getAndClear();

                if (callback != null) {
                    callback.onDataReceived(data);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callbackStrongReference == null) {
                    return;
                }
                DefaultCallback callback = callbackStrongReference.getAndClear();
                if (callback != null) {
                    callback.onException(errorCode, msg);
                }
            }
        });
    }

}
