/*
 * Builds the app's book-related server requests, each as an API.UrlAPI or API.PaginationUrlAPI
 * subclass that supplies request arguments through buildArgs and turns the response string into
 * model objects through parseResponseJsonData. Some static methods start the request at once and
 * route the result to a caller's callback. Others return the configured request object unstarted,
 * so the caller must start it. Callbacks are held through WeakReference or StrongReference
 * wrappers and checked for null before use. The nested pagination classes hold their filters in
 * fields and translate age labels into numeric limitAge arguments.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.BookCollectionVO;
import com.caldevio.core.model.BookDetailInfoRaw;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.BookOtherCollectListModel;
import com.caldevio.kada.main.model.BookSubscribeListModel;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;
import com.caldevio.kada.module.order.model.VirtualOrderListInfo;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanExplainUnscrambleInfo;
import com.caldevio.logger.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static request builders and nested pagination request types. Every request
 * is a fresh anonymous or nested subclass, so no state is shared between calls.
 */
public class BookAPI {

    /**
     * 配置参数
     *
     * @param responseHandler
     */
    public static void getBookConfig(API.ResponseHandler<List<BaseModelListVO>> responseHandler) {
        // Caching is turned on before get, so the setting is in place for this request; parsing is
        // left entirely to DataListParser.
        new API.UrlAPI<List<BaseModelListVO>>("conf", "getBookList.json") {

            @Override
            public List<BaseModelListVO> parseResponseJsonData(String responseString) {
                return DataListParser.parse(responseString);
            }

        }.setNeedCache(true).get(responseHandler);
    }

    /**
     * 单绘本阅读完成接口
     *
     * @param bookId
     * @param callback
     */
    public static void readingComplete(final int bookId, final long collectId, DefaultCallback callback) {
        // The callback is held weakly, so the pending request does not keep the caller alive. If
        // it has been collected by the time the response arrives, the result is dropped silently.
        final WeakReference<DefaultCallback> callbackWeakReference = new WeakReference<DefaultCallback>(callback);
        // The third argument is true, in the position where other methods here pass their
        // needLogin flag.
        new API.UrlAPI<Object>("reading", "complete2.json", true) {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                return params;
            }

            @Override
            public Object parseResponseJsonData(String responseString) {
                // The response body is ignored, so a successful completion always reaches
                // onDataReceived with null.
                return null;
            }

        }.get(new API.ResponseHandler<Object>() {

            @Override
            public void onSuccess(Object responseData) {
                if (callbackWeakReference == null) {
                    return;
                }
                DefaultCallback callback = callbackWeakReference.get();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                if (callbackWeakReference == null) {
                    return;
                }
                DefaultCallback callback = callbackWeakReference.get();
                if (callback == null) {
                    return;
                }
                // Only the message is forwarded; errorNo is dropped here, unlike
                // getBookCollectionItem, which passes both.
                callback.onException(errorMessage);
            }
        });

    }

    /**
     * 获取最近阅读列表
     *
     * @param pagingSize
     * @param pagingNumber
     */
    public static API.UrlAPI getRecentlyReadingList(final int pagingSize, final int pagingNumber) {
        // Returned unstarted, with the raw UrlAPI type, so the caller chooses how to send it and
        // casts the result to List<ReadingHistoryInfo>.
        return new API.UrlAPI<List<ReadingHistoryInfo>>("user", "getRecentlyRead2List.json", true) {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("pagingNumber", String.valueOf(pagingNumber));
                paramsMap.put("pagingSize", String.valueOf(pagingSize));
                return paramsMap;
            }

            @Override
            public List<ReadingHistoryInfo> parseResponseJsonData(String responseString) {
                try {
                    // The anonymous TypeToken subclass keeps the generic List<ReadingHistoryInfo>
                    // type for Gson. Any parse exception is logged and yields null rather than an
                    // empty list.
                    return new Gson().fromJson(responseString, new TypeToken<List<ReadingHistoryInfo>>() {
                    }.getType());
                } catch (Exception exp) {
                    LogHelper.printStackTrace(exp);
                }
                return null;
            }
        };

    }

    /**
     * 获取绘本集合详情页
     *
     * @param collectionId
     * @param callback
     */
    public static void getBookCollectionItem(final long collectionId, boolean needLogin, final StrongReference<DefaultCallback> callback) {
        // A null reference wrapper means nobody can receive the result, so no request is sent at
        // all.
        if (callback == null) {
            return;
        }

        API.UrlAPI<BookCollectionDetailInfo> bookAPI = new API.UrlAPI<BookCollectionDetailInfo>("book2", "getCollectItems.json", needLogin) {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("collectId", String.valueOf(collectionId));
                return paramsMap;
            }

            @Override
            public BookCollectionDetailInfo parseResponseJsonData(String responseString) {
                BookCollectionDetailInfo bookCollectionInfo = null;
                try {
                    // Parse exceptions are swallowed without logging, so a malformed body reaches
                    // the handler as null.
                    bookCollectionInfo = new Gson().fromJson(responseString,
                            new TypeToken<BookCollectionDetailInfo>() {
                            }.getType());

                } catch (Exception exp) {

                }
                return bookCollectionInfo;
            }

        };

        // Caching is enabled, and the CachedResponseHandler below has two delivery paths:
        // onFirstLoadFromCache for stored data and onSuccess for the network result.
        bookAPI.setNeedCache(true);
        bookAPI.get(new API.CachedResponseHandler<BookCollectionDetailInfo>() {
            @Override
            public void onFirstLoadFromCache(BookCollectionDetailInfo responseData) {
                // Both delivery paths read the callback with get rather than getAndClear, so the
                // same DefaultCallback can receive onLoadFromCache followed by onDataReceived.
                if (callback == null) {
                    return;
                }
                DefaultCallback defaultCallback = callback.get();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onLoadFromCache(responseData);
            }

            @Override
            public void onSuccess(BookCollectionDetailInfo responseData) {
                if (callback == null) {
                    return;
                }
                DefaultCallback defaultCallback = callback.get();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                if (callback == null) {
                    return;
                }
                DefaultCallback defaultCallback = callback.get();
                if (defaultCallback == null) {
                    return;
                }
                // Both the error number and the message are forwarded, so callers can tell failure
                // kinds apart.
                defaultCallback.onException(errorNo, errorMessage);
            }
        });
    }

    /**
     * Same collectId argument as getBookCollectionItem, but under the "book" group and parsed into
     * BookCollectionVO. It is returned unstarted with caching already enabled.
     */
    public static API.UrlAPI<BookCollectionVO> getOldBookCollectionItem(final long collectionId) {
        API.UrlAPI<BookCollectionVO> bookAPI = new API.UrlAPI<BookCollectionVO>("book", "getCollectItems.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("collectId", String.valueOf(collectionId));
                return paramsMap;
            }

            @Override
            public BookCollectionVO parseResponseJsonData(String responseString) {
                BookCollectionVO bookCollectionInfo = null;
                try {
                    bookCollectionInfo = new Gson().fromJson(responseString,
                            new TypeToken<BookCollectionVO>() {
                            }.getType());

                } catch (Exception exp) {

                }
                return bookCollectionInfo;
            }

        };
        bookAPI.setNeedCache(true);
        return bookAPI;
    }

    /**
     * 绘本订阅api
     */
    public static void bookAPI_subscribe(final long sourceId, final int status, final int version, final StrongReference<DefaultCallback> callback) {
        // No request is made when the wrapper is null. The sourceId, status and version values are
        // all sent as decimal strings.
        if (callback == null) {
            return;
        }

        new API.UrlAPI<String>("subscribe", "postBook.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("sourceId", String.valueOf(sourceId));
                params.put("status", String.valueOf(status));
                params.put("version", String.valueOf(version));
                return params;
            }

            @Override
            public String parseResponseJsonData(String responseString) {
                // The raw response string is passed on unparsed, and an empty or null body becomes
                // null.
                if (!TextUtils.isEmpty(responseString)) {
                    return responseString;
                }
                return null;
            }

        }.get(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String responseData) {
                if (callback == null) {
                    return;
                }
                // The callback is taken with getAndClear, unlike the get calls in
                // getBookCollectionItem. Success and failure are both single deliveries here.
                DefaultCallback defaultCallback = callback.getAndClear();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                if (callback == null) {
                    return;
                }
                DefaultCallback defaultCallback = callback.getAndClear();
                if (defaultCallback == null) {
                    return;
                }
                defaultCallback.onException(errorMessage);
            }
        });

    }

    /**
     * 根据绘本id获取其所在的集合详情
     *
     * @param bookId 绘本id
     */
    public static API.UrlAPI getBookInfo(final long bookId, boolean needLogin) {
        // Returned unstarted with caching on. The raw UrlAPI return type hides the
        // List<BookListItem> result type from callers.
        API.UrlAPI<List<BookListItem>> bookAPI = new API.UrlAPI<List<BookListItem>>("book2", "getList.json", needLogin) {

            @Override
            protected Map<String, String> buildArgs() {
                // Extends whatever arguments the base class supplies instead of replacing them,
                // creating a map only when the base returns null.
                Map<String, String> map = super.buildArgs();
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                map.put("sourceId", String.valueOf(bookId));
                return map;
            }

            @Override
            public List<BookListItem> parseResponseJsonData(String responseString) {
                try {
                    Gson gson = new Gson();
                    List<BookListItem> dataList = new ArrayList<>();
                    // Each element must carry an int "type" and a "data" string. For example,
                    // [{type:1,...},{type:2,...},{type:3,...}] yields two items: a BookInfo and a
                    // BookCollectionInfo. The type 3 entry is skipped.
                    JSONArray jsonArray = new JSONArray(responseString);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject td = jsonArray.getJSONObject(i);
                        int type = td.getInt("type");
                        if (type == 1) {
                            BookInfo bookInfo = gson.fromJson(td.getString("data"), BookInfo.class);
                            dataList.add(new BookListItem(type, bookInfo));
                        } else if (type == 2) {
                            BookCollectionInfo bookCollectionInfo = gson.fromJson(td.getString("data"), BookCollectionInfo.class);
                            dataList.add(new BookListItem(type, bookCollectionInfo));
                        }
                    }
                    return dataList;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
            }

        };
        bookAPI.setNeedCache(true);
        return bookAPI;
    }

    /**
     * 绘本收藏
     */
    public static void bookAPI_collectBook(final long sourceId, final int sourceType, int status, DefaultCallback callback) {
        // The callback is held weakly, as in readingComplete, so a collected caller simply gets no
        // result.
        final WeakReference<DefaultCallback> callbackWeakReference = new WeakReference<DefaultCallback>(callback);
        new API.UrlAPI<Object>("favorite", "postFavorite.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                // When sourceId is 0, an empty argument map is returned but the request is still
                // posted. In that case sourceType and status are not sent.
                if (0 == sourceId) {
                    return params;
                }
                params.put("sourceId", String.valueOf(sourceId));
                params.put("sourceType", String.valueOf(sourceType));
                params.put("status", String.valueOf(status));
                return params;
            }
        }.post(new API.ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object responseData) {
                if (callbackWeakReference == null) {
                    return;
                }
                DefaultCallback callback = callbackWeakReference.get();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                if (callbackWeakReference == null) {
                    return;
                }
                DefaultCallback callback = callbackWeakReference.get();
                if (callback == null) {
                    return;
                }
                callback.onException(errorMessage);
            }
        });
    }

    /**
     * 获取推荐列表
     *
     * @param bookId
     * @param count
     * @param callbackReference
     */
    public static void getRecommendList(final long bookId, final int count, final StrongReference<DefaultCallback<List<BookInfo>>> callbackReference) {
        // A null wrapper means no request is made. Results are delivered once through getAndClear.
        if (callbackReference == null) {
            return;
        }

        new API.UrlAPI<List<BookInfo>>("book2", "getRecommendByItem.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<String, String>();
                params.put("bookId", String.valueOf(bookId));
                params.put("count", String.valueOf(count));
                return params;
            }

            @Override
            public List<BookInfo> parseResponseJsonData(String responseString) {
                // The list is created before the try block, so it is never null. If a
                // JSONException occurs after some elements have been added, the books parsed so
                // far are returned. An unparsable body gives an empty list.
                final List<BookInfo> bookInfos = new ArrayList<BookInfo>();
                final Gson gson = new Gson();
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Each array element is re-serialized with toString and parsed separately
                        // by Gson into a BookInfo.
                        BookInfo bookInfo = gson.fromJson(jsonArray.get(i).toString(), BookInfo.class);
                        bookInfos.add(bookInfo);
                    }

                } catch (JSONException exp) {
                    LogHelper.printStackTrace(exp);
                }

                return bookInfos;
            }
        }.get(new API.ResponseHandler<List<BookInfo>>() {
            @Override
            public void onSuccess(final List<BookInfo> responseData) {
                // The success result is posted to the main looper handler before the callback
                // runs, so onDataReceived executes on the main thread. onFailure below calls
                // onException directly, without this hop.
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DefaultCallback callback = callbackReference.getAndClear();
                        if (callback == null) {
                            return;
                        }
                        callback.onDataReceived(responseData);
                    }
                });
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                DefaultCallback callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(errorMessage);
            }
        });
    }


    /**
     * Asks for page 1 with a page size of 10000, so the whole subscription list comes back in one
     * request. It is returned unstarted with caching on.
     */
    public static API.UrlAPI<BookSubscribeListModel> bookAPI_subscribeList() {
        API.UrlAPI<BookSubscribeListModel> bookAPI = new API.UrlAPI<BookSubscribeListModel>("subscribe", "getBook2List.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("pagingNumber", "1");
                params.put("pagingSize", "10000");
                return params;
            }

            @Override
            public BookSubscribeListModel parseResponseJsonData(String responseString) {
                try {
                    return new Gson().fromJson(responseString, new TypeToken<BookSubscribeListModel>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };

        bookAPI.setNeedCache(true);
        return bookAPI;
    }


    /**
     * Same single large page as bookAPI_subscribeList, but from a different endpoint. Here the
     * body is a JSON array that is wrapped into a BookSubscribeListModel.
     */
    public static API.UrlAPI<BookSubscribeListModel> bookAPI_subscribeListV40() {
        API.UrlAPI<BookSubscribeListModel> bookAPI = new API.UrlAPI<BookSubscribeListModel>("subscribe", "getSubscribeBook2List.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("pagingNumber", "1");
                params.put("pagingSize", "10000");
                return params;
            }

            @Override
            public BookSubscribeListModel parseResponseJsonData(String responseString) {
                try {
                    // The parsed list is passed to the BookSubscribeListModel constructor; a parse
                    // exception is logged and yields null.
                    List<BookOtherCollectListModel> list = new Gson().fromJson(responseString, new TypeToken<List<BookOtherCollectListModel>>() {
                    }.getType());
                    return new BookSubscribeListModel(list);
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };
        bookAPI.setNeedCache(true);
        return bookAPI;
    }

    /**
     * 获取一级分类
     *
     * @param callbackReference
     */
    public static void getBookCategoryList(final StrongReference<DefaultCallback> callbackReference) {
        // Unlike most methods here, there is no early return when the wrapper is null, so the
        // request is always sent. The null check happens only when the result arrives.
        new API.UrlAPI<List<BookCollectionCategoryInfo>>("book2", API.MORE_CATEGORY_URL()) {

            // The base URL is overridden with API.CDN_URL, and the path comes from
            // API.MORE_CATEGORY_URL(), so this request goes to the CDN host instead of the default
            // base.
            @Override
            public String getBaseUrl() {
                return API.CDN_URL;
            }

            @Override
            public List<BookCollectionCategoryInfo> parseResponseJsonData(String responseString) {

                List<BookCollectionCategoryInfo> categoryInfoList = new ArrayList<BookCollectionCategoryInfo>();
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject td = jsonArray.getJSONObject(i);
                        BookCollectionCategoryInfo info = gson.fromJson(td.toString(), BookCollectionCategoryInfo.class);
                        categoryInfoList.add(info);
                    }
                    // Unlike getRecommendList, a JSONException partway through discards the
                    // categories collected so far and returns null.
                    return categoryInfoList;
                } catch (JSONException exp) {
                    LogHelper.printStackTrace(exp);
                    return null;
                }
            }
        }.get(new API.ResponseHandler<List<BookCollectionCategoryInfo>>() {
            @Override
            public void onSuccess(List<BookCollectionCategoryInfo> responseData) {

                if (callbackReference == null) {
                    return;
                }
                DefaultCallback callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {

                if (callbackReference == null) {
                    return;
                }
                DefaultCallback callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                // Both errorNo and the message are forwarded to onException.
                callback.onException(errorNo, errorMessage);

            }
        });
    }

    /**
     * Returned unstarted. channel and orderId are added on top of the base arguments, and the
     * response string is handed back as-is.
     */
    public static API.UrlAPI bookAPI_continuePay(final int channel, final int orderId) {
        return new API.UrlAPI<String>("book2", "continuePay.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> params = super.buildArgs();
                if (null == params) {
                    params = new HashMap<>();
                }

                params.put("channel", Integer.toString(channel));
                params.put("orderId", Integer.toString(orderId));

                return params;
            }

            @Override
            public String parseResponseJsonData(String response) {
                return response;
            }
        };
    }

    /**
     * Starts the request immediately and hands the caller's handler straight to get, with no
     * callback wrapping or null checks. Parse failures are swallowed and delivered as null.
     */
    public static void getBookDetailInfo(final long bookId, final long collectId,
                                         final API.ResponseHandler<BookDetailInfoRaw> handler, boolean needLogin) {
        new API.UrlAPI<BookDetailInfoRaw>("book2", "getDetail3.json", needLogin) {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> map = super.buildArgs();
                if (null == map) {
                    map = new HashMap<>();
                }

                map.put("bookId", String.valueOf(bookId));
                map.put("collectId", String.valueOf(collectId));
                return map;
            }

            @Override
            public BookDetailInfoRaw parseResponseJsonData(String responseString) {
                try {
                    Type type = new TypeToken<BookDetailInfoRaw>() {
                    }.getType();
                    return new Gson().fromJson(responseString, type);
                } catch (Exception exp) {
                }
                return null;
            }
        }.get(handler);
    }

    /**
     * The parsed QuestionDetailInfo is stamped with the bookId from the request argument before
     * delivery. A null parse result skips the stamp and is delivered as null.
     */
    public static void getQuestionDetail(final long bookId, final API.ResponseHandler<QuestionDetailInfo> handler, boolean needLogin) {
        new API.UrlAPI<QuestionDetailInfo>("book2", "getQuestionsDetail.json", needLogin) {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> map = super.buildArgs();
                if (null == map) {
                    map = new HashMap<>();
                }

                map.put("bookId", String.valueOf(bookId));
                return map;
            }

            @Override
            public QuestionDetailInfo parseResponseJsonData(String responseString) {
                try {
                    Type type = new TypeToken<QuestionDetailInfo>() {
                    }.getType();

                    QuestionDetailInfo info = new Gson().fromJson(responseString, type);
                    if (null != info) {
                        info.setBookId(bookId);
                    }

                    return info;
                } catch (Exception exp) {
                }
                return null;
            }
        }.get(handler);
    }

    /**
     * No needLogin flag is passed to the constructor, unlike the neighbouring detail requests.
     * Parse exceptions silently produce null for the handler.
     */
    public static void requestShowPlanAuxiliary(API.ResponseHandler<TalentPlanExplainUnscrambleInfo> handler, final long bookId) {
        new API.UrlAPI<TalentPlanExplainUnscrambleInfo>("book2", "showPlanAuxiliary.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> map = super.buildArgs();
                if (null == map) {
                    map = new HashMap<>();
                }
                map.put("bookId", String.valueOf(bookId));
                return map;
            }

            @Override
            public TalentPlanExplainUnscrambleInfo parseResponseJsonData(String responseString) {
                try {
                    Type type = new TypeToken<TalentPlanExplainUnscrambleInfo>() {
                    }.getType();
                    return new Gson().fromJson(responseString, type);
                } catch (Exception exp) {
                }
                return null;
            }
        }.get(handler);
    }

    /**
     * The week id is sent under the argument name "id". The callback is delivered at most once
     * through getAndClear, and a null wrapper is tolerated inside the handler.
     */
    public static void requestPostWeekRead(final int weekId, final StrongReference<DefaultCallback> callbackReference) {
        new API.UrlAPI<Object>("plan", "postWeekRead.json") {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("id", String.valueOf(weekId));
                return params;
            }
        }.get(new API.ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object responseData) {
                if (callbackReference == null) {
                    return;
                }
                DefaultCallback callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(responseData);
            }

            @Override
            public void onFailure(int errorNo, String errorMessage) {
                if (callbackReference == null) {
                    return;
                }
                DefaultCallback callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(errorMessage);
            }
        });
    }

    /**
     * Returned unstarted. The third constructor argument is true, as in readingComplete.
     */
    public static API.UrlAPI commitReadBooks(final List<TrackingHelper.ReadingBooksInfo> infoList) {
        return new API.UrlAPI<Object>("reading", "commitReadBookList.json", true) {
            @Override
            protected Map<String, String> buildArgs() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();

                // For a null or empty list, no readBooks argument is sent. Otherwise the whole
                // list is serialized by Gson into a single JSON string value.
                if (null != infoList && infoList.size() > 0) {
                    String readingBooksJson = new Gson().toJson(infoList);
                    params.put("readBooks", readingBooksJson);
                }

                return params;
            }
        };
    }

    /**
     * Pagination request whose arguments are a fresh empty ParamsMap, so nothing from the base
     * buildArgs is kept. Each page body is a JSON array of BookOtherCollectListModel.
     */
    public static class RecommendBookPaginationListAPI extends API.PaginationUrlAPI<BookOtherCollectListModel> {
        String mLimitAge;

        public RecommendBookPaginationListAPI(String group, String uri) {
            super(group, uri);
        }

        @Override
        protected Map<String, String> buildArgs() {
            API.ParamsMap paramsMap = new API.ParamsMap();
            if (null == paramsMap) {
                return new API.ParamsMap<>();
            }
            return paramsMap;
        }

        @Override
        public PaginationData<BookOtherCollectListModel> parseResponseJsonData(String responseString) {
            try {
                final List<BookOtherCollectListModel> bookOtherCollectListModels = new Gson().fromJson(responseString, new TypeToken<List<BookOtherCollectListModel>>() {
                }.getType());
                // The parsed list becomes one page of PaginationData; a parse exception is logged
                // and the page is null.
                return new PaginationData<BookOtherCollectListModel>(bookOtherCollectListModels);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Pagination request filtered by extFlag and sortFlag, with an optional age label. The three
     * filter fields are fixed at construction and re-read every time buildArgs runs.
     */
    public static class PaginationExtSortCollectionListAPI extends API.PaginationUrlAPI<BookCollectionInfo> {
        private long mSortFlag;
        private long mExtFlag;
        private String mLimitAge;

        public PaginationExtSortCollectionListAPI(String group, String uri, long extFlag, long sortFlag, String limitAge) {
            super(group, uri);
            mSortFlag = sortFlag;
            mExtFlag = extFlag;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            // Starts from the base arguments, which presumably include the paging values, and
            // falls back to a new map when the base returns null.
            Map<String, String> paramsMap = super.buildArgs();
            if (null == paramsMap) {
                paramsMap = new HashMap<>();
            }

            paramsMap.put("sortFlag", String.valueOf(mSortFlag));
            paramsMap.put("extFlag", String.valueOf(mExtFlag));

            // Null or empty labels add no limitAge. Known labels map to numbers, for example
            // "0-3岁" to "1", "4-6" to "4", "7+岁" to "7" and "全部" to "-1".
            if (null != mLimitAge && mLimitAge.length() > 0) {

                // "我的年龄" and any unrecognised label add no limitAge here.
                // PaginationCategoryCollectionListAPI handles that label differently.
                if ("我的年龄".equals(mLimitAge)) {


                } else if (TextUtils.equals(mLimitAge, "0-3") || TextUtils.equals(mLimitAge, "0-3岁")) {
                    paramsMap.put("limitAge", "1");
                } else if (TextUtils.equals(mLimitAge, "4-6") || TextUtils.equals(mLimitAge, "4-6岁")) {
                    paramsMap.put("limitAge", "4");
                } else if (TextUtils.equals(mLimitAge, "7-9") || TextUtils.equals(mLimitAge, "7+岁")) {
                    paramsMap.put("limitAge", "7");
                } else if (TextUtils.equals(mLimitAge, "所有年龄") || TextUtils.equals(mLimitAge, "全部")) {
                    paramsMap.put("limitAge", "-1");
                }
            }


            return paramsMap;
        }

        @Override
        public PaginationData<BookCollectionInfo> parseResponseJsonData(String responseString) {
            try {
                final List<BookCollectionInfo> bookOtherCollectListModels = new Gson().fromJson(responseString, new TypeToken<List<BookCollectionInfo>>() {
                }.getType());
                return new PaginationData<BookCollectionInfo>(bookOtherCollectListModels);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }


    /**
     * Pagination request for a mixed list. Each element is decoded by its "type" field, as in
     * getBookInfo, but the models are stored directly, so BookInfo and BookCollectionInfo must
     * both be BaseModel subtypes.
     */
    public static class PaginationCollectionListAPI extends API.PaginationUrlAPI<BaseModel> {

        public PaginationCollectionListAPI(String group, String uri) {
            super(group, uri);
        }

        @Override
        public PaginationData<BaseModel> parseResponseJsonData(String responseString) {


            try {
                Gson gson = new Gson();
                final List<BaseModel> models = new ArrayList<BaseModel>();
                JSONArray jsonArray = new JSONArray(responseString);
                // Type 1 becomes a BookInfo and type 2 a BookCollectionInfo, while any other type
                // is skipped. An exception on any element discards the whole page.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject td = jsonArray.getJSONObject(i);
                    int type = td.getInt("type");
                    if (type == 1) {
                        BookInfo bookInfo = gson.fromJson(td.getString("data"), BookInfo.class);
                        models.add(bookInfo);
                    } else if (type == 2) {
                        BookCollectionInfo bookCollectionInfo = gson.fromJson(td.getString("data"), BookCollectionInfo.class);
                        models.add(bookCollectionInfo);
                    }
                }
                return new PaginationData<BaseModel>(models);
            } catch (Exception exp) {
                LogHelper.printStackTrace(exp);
            }
            return null;
        }
    }

    /**
     * Pagination request for one category's collections, with an optional age label. categoryId is
     * always sent, even when no limitAge is added.
     */
    public static class PaginationCategoryCollectionListAPI extends API.PaginationUrlAPI<BookCollectionInfo> {
        private int mCategoryId;
        private String mLimitAge;

        public PaginationCategoryCollectionListAPI(String group, String uri, int categoryId, String limitAge) {
            super(group, uri);
            mCategoryId = categoryId;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> paramsMap = super.buildArgs();
            if (null == paramsMap) {
                paramsMap = new HashMap<>();
            }

            if (null != mLimitAge && mLimitAge.length() > 0) {
                if (TextUtils.equals(mLimitAge, "0-3") || TextUtils.equals(mLimitAge, "0-3岁")) {
                    paramsMap.put("limitAge", "1");
                } else if (TextUtils.equals(mLimitAge, "4-6") || TextUtils.equals(mLimitAge, "4-6岁")) {
                    paramsMap.put("limitAge", "4");
                } else if (TextUtils.equals(mLimitAge, "7-9") || TextUtils.equals(mLimitAge, "7+岁")) {
                    paramsMap.put("limitAge", "7");
                } else if (TextUtils.equals(mLimitAge, "所有年龄") || TextUtils.equals(mLimitAge, "全部")) {
                    paramsMap.put("limitAge", "-1");
                } else if (TextUtils.equals(mLimitAge, "我的年龄")) {
                    if (UserService.getInstance().isLogining()){
                        paramsMap.put("limitAge", "0");
                    }else{
                        paramsMap.put("limitAge", "-1");
                    }
                }
            }
            paramsMap.put("categoryId", String.valueOf(mCategoryId));
            return paramsMap;
        }

        @Override
        public PaginationData<BookCollectionInfo> parseResponseJsonData(String responseString) {
            try {
                final List<BookCollectionInfo> bookOtherCollectListModels = new Gson().fromJson(responseString, new TypeToken<List<BookCollectionInfo>>() {
                }.getType());
                return new PaginationData<BookCollectionInfo>(bookOtherCollectListModels);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Pagination request sorted by sortFlag, with an optional age label. sortFlag is sent on every
     * call.
     */
    public static class PaginationSortCollectionListAPI extends API.PaginationUrlAPI<BookCollectionInfo> {
        private String mLimitAge;
        private long mSortFlag;

        public PaginationSortCollectionListAPI(String group, String uri, long sortFlag, String limitAge) {
            super(group, uri);
            mSortFlag = sortFlag;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> paramsMap = super.buildArgs();
            if (null == paramsMap) {
                paramsMap = new HashMap<>();
            }

            paramsMap.put("sortFlag", String.valueOf(mSortFlag));
            if (null != mLimitAge && mLimitAge.length() > 0) {

                // An empty branch, so "我的年龄" adds no limitAge.
                if ("我的年龄".equals(mLimitAge)) {

                } else if (TextUtils.equals(mLimitAge, "0-3") || TextUtils.equals(mLimitAge, "0-3岁")) {
                    paramsMap.put("limitAge", "1");
                } else if (TextUtils.equals(mLimitAge, "4-6") || TextUtils.equals(mLimitAge, "4-6岁")) {
                    paramsMap.put("limitAge", "4");
                } else if (TextUtils.equals(mLimitAge, "7-9") || TextUtils.equals(mLimitAge, "7+岁")) {
                    paramsMap.put("limitAge", "7");
                } else if (TextUtils.equals(mLimitAge, "所有年龄") || TextUtils.equals(mLimitAge, "全部")) {
                    paramsMap.put("limitAge", "-1");
                } else {
                    // Unlike the other age mappings, an unrecognised label is forwarded unchanged;
                    // for example "10" is sent as limitAge "10".
                    paramsMap.put("limitAge", mLimitAge);
                }
            }
            return paramsMap;
        }

        @Override
        public PaginationData<BookCollectionInfo> parseResponseJsonData(String responseString) {
            try {
                final List<BookCollectionInfo> bookOtherCollectListModels = new Gson().fromJson(responseString, new TypeToken<List<BookCollectionInfo>>() {
                }.getType());
                return new PaginationData<BookCollectionInfo>(bookOtherCollectListModels);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Pagination request filtered by extFlag, with the same age mapping as
     * PaginationExtSortCollectionListAPI. Unknown labels and "我的年龄" add no limitAge.
     */
    public static class PaginationSpecialCollectionListAPI extends API.PaginationUrlAPI<BookCollectionInfo> {
        private String mLimitAge;
        private long mExtFlag;

        public PaginationSpecialCollectionListAPI(String group, String uri, long extFlag, String limitAge) {
            super(group, uri);
            mExtFlag = extFlag;
            mLimitAge = limitAge;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> paramsMap = super.buildArgs();
            if (null == paramsMap) {
                paramsMap = new HashMap<>();
            }

            paramsMap.put("extFlag", String.valueOf(mExtFlag));
            if (null != mLimitAge && mLimitAge.length() > 0) {

                if ("我的年龄".equals(mLimitAge)) {

                } else if (TextUtils.equals(mLimitAge, "0-3") || TextUtils.equals(mLimitAge, "0-3岁")) {
                    paramsMap.put("limitAge", "1");
                } else if (TextUtils.equals(mLimitAge, "4-6") || TextUtils.equals(mLimitAge, "4-6岁")) {
                    paramsMap.put("limitAge", "4");
                } else if (TextUtils.equals(mLimitAge, "7-9") || TextUtils.equals(mLimitAge, "7+岁")) {
                    paramsMap.put("limitAge", "7");
                } else if (TextUtils.equals(mLimitAge, "所有年龄") || TextUtils.equals(mLimitAge, "全部")) {
                    paramsMap.put("limitAge", "-1");
                }
            }
            return paramsMap;
        }

        @Override
        public PaginationData<BookCollectionInfo> parseResponseJsonData(String responseString) {
            try {
                final List<BookCollectionInfo> bookOtherCollectListModels = new Gson().fromJson(responseString, new TypeToken<List<BookCollectionInfo>>() {
                }.getType());
                return new PaginationData<BookCollectionInfo>(bookOtherCollectListModels);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Pagination request for order items, filtered by an int type that is sent on every call.
     */
    public static class PaginationBookOrderListAPI extends API.PaginationUrlAPI<VirtualOrderListInfo.OrderItemInfo> {
        private int mType;
        public PaginationBookOrderListAPI(String group, String uri, int type) {
            super(group, uri);
            this.mType = type;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> paramsMap = super.buildArgs();
            if (null == paramsMap){
                paramsMap = new HashMap<String, String>();
            }
            paramsMap.put("type", String.valueOf(this.mType));
            return paramsMap;
        }

        @Override
        public PaginationData<VirtualOrderListInfo.OrderItemInfo> parseResponseJsonData(String responseString)  {
            try {
                Gson gson =  new Gson();
                JSONObject jsonObject = new JSONObject(responseString);
                // A body without totalCount throws and yields null through the catch. A totalCount
                // of 0 or less also returns null, before any Gson parsing happens.
                int totalCount = jsonObject.getInt("totalCount");
                if (totalCount <= 0){
                    return null;
                }

                VirtualOrderListInfo virtualOrderListInfo = gson.fromJson(responseString, new TypeToken<VirtualOrderListInfo>(){}.getType());
                // Only the order list from the parsed VirtualOrderListInfo becomes the page.
                // totalCount is not carried over into the PaginationData.
                PaginationData<VirtualOrderListInfo.OrderItemInfo> paginationData = new PaginationData<VirtualOrderListInfo.OrderItemInfo>(virtualOrderListInfo.getOrderList());
                return paginationData;
            } catch (Exception exp) {
                LogHelper.printStackTrace(exp);
            }
            return null;
        }
    }


}
