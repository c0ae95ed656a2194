/*
 * Builds the request objects for the book screens and either returns them for the caller to send
 * or sends them at once. Most methods go through call, which wraps a module, a path, a result Type
 * and parameters in an ApiRequests.JsonRequest. Methods that report through a ValueHolder go
 * through deliverTo, which looks up the callback only when the answer arrives. Data holding {type,
 * data} items is turned into BookListItem rows by parseBookListItems, which is shared by the list,
 * mixed-list, collection-item and search requests. BookListRequest and getBookDetailRequest
 * override getParams to add their own keys on top of what the base request gathers.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.BookDetailInfoRaw;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.model.LostHistoryInfo;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.DataListParser;
import com.caldevio.logger.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.caldevio.kada.api.ApiRequests.params;

/**
 * Book calls of the older screens: lists, collection and book details, subscribe, order, search,
 * favorite and the named-book ("lost by name") pages.
 */
public class BookApi {

    /**
     * A page of books (categoryId and age, or a favorite list); setParams adds filters and paging.
     * The age goes as its code (StoryApi.limitAge).
     */
    public static class BookListRequest extends ApiRequests.ApiRequest<PagedList<BaseModel>> {
        /**
         * The age parameter, built once in the constructor and merged into every getParams result
         * without replacing a key that is already there.
         */
        private final Map<String, String> fixed;

        public BookListRequest(String module, String path, String age) {
            super(module, path);
            // The label is turned into its code first, so "4-6" sends age=4, and a label that
            // limitAge does not know sends -1.
            fixed = params("age", StoryApi.limitAge(age));
        }

        public BookListRequest(String module, String path, int age) {
            super(module, path);
            // The int constructor sends the age exactly as given and skips limitAge.
            fixed = params("age", age);
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> result = super.getParams();
            for (Map.Entry<String, String> e : fixed.entrySet()) {
                // A key already present, for example one from setParams, wins over the fixed age,
                // so a caller can send another age for a page.
                if (!result.containsKey(e.getKey())) {
                    result.put(e.getKey(), e.getValue());
                }
            }
            return result;
        }

        @Override
        public PagedList<BaseModel> parseData(String jsonData) {
            List<BaseModel> items = new ArrayList<BaseModel>();
            // The book lists answer items {type, data} (BookListItem rows), the favourites plain books.
            if (jsonData != null && jsonData.contains("\"data\":")) {
                // The BookListItem rows themselves go into the page, not the models they wrap;
                // MixedBookListRequest unwraps them instead.
                items.addAll(parseBookListItems(jsonData));
                return new PagedList<BaseModel>(items);
            }
            // Gson gives null for null or empty text, and the null check below turns that into an
            // empty page.
            List<BookInfo> books = new Gson().fromJson(jsonData, new TypeToken<List<BookInfo>>() {
            }.getType());
            if (books != null) {
                items.addAll(books);
            }
            return new PagedList<BaseModel>(items);
        }
    }

    /**
     * A page of books and book collections, items {type: 1 book | 2 collection, data}.
     */
    public static class MixedBookListRequest extends ApiRequests.ApiRequest<ResultList<BaseModel>> {
        public MixedBookListRequest(String module, String path) {
            super(module, path);
        }

        @Override
        public ResultList<BaseModel> parseData(String jsonData) {
            List<BaseModel> items = new ArrayList<BaseModel>();
            // Each row is unwrapped to its BookInfo or BookCollectionInfo, so the list holds the
            // models; malformed data gives an empty list through parseBookListItems.
            for (BookListItem item : parseBookListItems(jsonData)) {
                items.add(item.getData());
            }
            return new ResultList<BaseModel>(items);
        }
    }

    /**
     * Items {type, data}: type 1 is a BookInfo, type 2 a BookCollectionInfo; other types are
     * skipped. Malformed JSON gives an empty list.
     */
    static List<BookListItem> parseBookListItems(String json) {
        List<BookListItem> items = new ArrayList<BookListItem>();
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optInt gives 0 when type is missing or not a number, so such an item matches
                // neither branch and is dropped.
                int type = item.optInt("type");
                if (type == 1) {
                    // getString throws when data is missing, which ends the loop; the rows parsed
                    // before it are kept, so a bad third item leaves a list of two.
                    items.add(new BookListItem(type, gson.fromJson(item.getString("data"), BookInfo.class)));
                } else if (type == 2) {
                    items.add(new BookListItem(type, gson.fromJson(item.getString("data"), BookCollectionInfo.class)));
                }
            }
        } catch (Exception e) {
            // A failure at any point is logged, and the rows gathered up to then are returned
            // instead of an exception.
            LogHelper.printStackTrace(e);
        }
        return items;
    }

    /**
     * sync is handed to the JsonRequest unchanged; type is the Type the response data is parsed
     * into.
     */
    private static <T> ApiRequests.ApiRequest<T> call(String module, String path, Type type, Map<String, String> params, boolean sync) {
        return new ApiRequests.JsonRequest<T>(module, path, type, params, sync);
    }

    /**
     * Sends the call and hands the result to the callback the holder yields when it arrives.
     */
    private static <T> void deliverTo(ApiRequests.ApiRequest<T> request, final ValueHolder<AbstractResultCallback> holder) {
        request.execute(new API.ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // The callback is taken from the holder when the answer comes, not when the call
                // is sent; a null holder or a null callback drops the result without notice.
                AbstractResultCallback callback = holder != null ? holder.take() : null;
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                AbstractResultCallback callback = holder != null ? holder.take() : null;
                if (callback != null) {
                    // A failure reaches the callback twice, through onFailure with the code and
                    // then onMessage with the same message.
                    callback.onFailure(code, message);
                    callback.onMessage(message);
                }
            }
        });
    }

    public static void fetchCollectItems(long collectId, boolean sync, boolean useCache, ValueHolder<AbstractResultCallback> holder) {
        // setUseCache has to be set before deliverTo, because deliverTo sends the request.
        ApiRequests.ApiRequest<BookCollectionDetailInfo> request = call("book2", "getCollectItems.json", BookCollectionDetailInfo.class, params("collectId", collectId), sync);
        request.setUseCache(useCache);
        deliverTo(request, holder);
    }

    /**
     * The collections holding the book, as {type, data} items; the caller sends it.
     */
    public static API.ApiRequest<List<BookListItem>> fetchBookListItems(final long bookId, boolean sync) {
        // The Type is null because parseData is overridden to read the items itself.
        return new ApiRequests.JsonRequest<List<BookListItem>>("book2", "getList.json", null, params("sourceId", bookId), sync) {
            @Override
            public List<BookListItem> parseData(String jsonData) {
                return parseBookListItems(jsonData);
            }
        };
    }

    public static void fetchBookDetail(long bookId, long collectId, API.ResponseCallback<BookDetailInfoRaw> callback, boolean sync) {
        // The explicit type argument is needed because Java does not infer T from the chained
        // execute call; without it the request would be typed to Object and would not accept the
        // typed callback.
        BookApi.<BookDetailInfoRaw>call("book2", "getDetail3.json", BookDetailInfoRaw.class, params("bookId", bookId, "collectId", collectId), sync).execute(callback);
    }

    public static void fetchQuestionsDetail(long bookId, API.ResponseCallback<QuestionDetailInfo> callback, boolean sync) {
        BookApi.<QuestionDetailInfo>call("book2", "getQuestionsDetail.json", QuestionDetailInfo.class, params("bookId", bookId), sync).execute(callback);
    }

    /**
     * status 1 subscribes, any other value unsubscribes; extra is the collection's version.
     */
    public static void postBookStatus(long collectId, int status, Object extra, ValueHolder<AbstractResultCallback> holder) {
        // This call is always asynchronous, and the status and the version travel with the
        // collection id as sourceId.
        deliverTo(BookApi.<String>call("subscribe", "postBook.json", String.class, params("sourceId", collectId, "status", status, "version", extra), false), holder);
    }

    /**
     * Creates the order of a book collection; the result is the order id.
     */
    public static void createOrder(long collectId, ValueHolder<AbstractResultCallback> holder) {
        // Type 1 marks a book-collection order; StoryApi.createOrder sends type 2 to the same
        // endpoint.
        deliverTo(BookApi.<String>call("order", "createOrder.json", String.class, params("type", 1, "collectId", collectId, "deviceId", KaDaApplication.DEVICE_ID), false), holder);
    }

    public static void getBanners(ApiRequests.ListDataCallback<List<BannerInfo>> callback) {
        // The anonymous TypeToken keeps List<BannerInfo> as a full generic type at run time, so
        // Gson knows the element type; the request is started with load rather than execute.
        BookApi.<List<BannerInfo>>call("recommend", "getRecommendList.json", new TypeToken<List<BannerInfo>>() {
        }.getType(), params("kind", 1), false).load(callback);
    }

    public static void getSectionLists(ApiRequests.ListDataCallback<List<BaseModelListVO>> callback) {
        // Neither a Type nor parameters are given, since DataListParser reads the data itself.
        new ApiRequests.JsonRequest<List<BaseModelListVO>>("conf", "getBookList.json", null, null, false) {
            @Override
            public List<BaseModelListVO> parseData(String jsonData) {
                return DataListParser.parse(jsonData);
            }
        }.load(callback);
    }

    public static void fetchCategories(API.ResponseCallback<ArrayList<BookCollectionCategoryInfo>> callback) {
        // The overridden getBaseUrl sends only this request to API.CDN_URL, and the cache is
        // turned on before execute.
        new ApiRequests.JsonRequest<ArrayList<BookCollectionCategoryInfo>>("book2", "category.json", new TypeToken<ArrayList<BookCollectionCategoryInfo>>() {
        }.getType(), null, false) {
            @Override
            public String getBaseUrl() {
                return API.CDN_URL;
            }
        }.setUseCache(true).execute(callback);
    }

    /**
     * channel 1 Alipay, 2 WeChat; the answer is the payment payload. The caller sends it.
     */
    public static ApiRequests.ApiRequest<String> continuePay(int channel, long orderId) {
        // This is the same request as StoryApi.continuePay, except that it goes to module book2.
        return call("book2", "continuePay.json", String.class, params("channel", channel, "orderId", orderId), false);
    }

    /**
     * Books and collections matching the keyword (data.items); the caller sends it.
     */
    public static ApiRequests.ApiRequest<List<BookListItem>> search(String keyword, int start, int rows) {
        // flag is always sent as 1; start and rows select the slice of results.
        return new ApiRequests.JsonRequest<List<BookListItem>>("book2", "search.json", null, params("keyWords", keyword, "start", start, "rows", rows, "flag", 1), false) {
            @Override
            public List<BookListItem> parseData(String jsonData) {
                try {
                    // The items array is taken out of the data object and written back to text so
                    // that the shared parser can read it; a missing items key ends in the catch
                    // and gives an empty list.
                    return parseBookListItems(new JSONObject(jsonData).getJSONArray("items").toString());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return new ArrayList<BookListItem>();
                }
            }
        };
    }

    /**
     * sourceType 1 book, 2 collection; status 1 adds, 2 removes. The caller sends it.
     */
    public static ApiRequests.ApiRequest<String> changeFavorite(long sourceId, int sourceType, int status) {
        return call("favorite", "postFavorite.json", String.class, params("sourceId", sourceId, "sourceType", sourceType, "status", status), false);
    }

    public static ApiRequests.ApiRequest<List<LostHistoryInfo>> getLostHistory() {
        return call("lostbyname", "getHistory.json", new TypeToken<List<LostHistoryInfo>>() {
        }.getType(), null, false);
    }

    public static ApiRequests.ApiRequest<String> deleteBook(long bookId) {
        return call("lostbyname", "deleteBook.json", String.class, params("bookId", bookId), false);
    }

    /**
     * Makes a named book for the child; the result is the new book's id.
     */
    public static ApiRequests.ApiRequest<String> createLostBook(String name, String gender) {
        return call("lostbyname", "createBook.json", String.class, params("name", name, "gender", gender), false);
    }

    /**
     * The detail of a named book whose id is passed to execute(id, callback).
     */
    public static ApiRequests.ApiRequest<BookDetailInfo> getBookDetailRequest() {
        // The bookId is read from getArgument each time the parameters are built, so the request
        // holds no fixed id, and no bookId is sent when the argument is null.
        return new ApiRequests.JsonRequest<BookDetailInfo>("lostbyname", "getBookDetail.json", BookDetailInfo.class, null, false) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> result = super.getParams();
                if (getArgument() != null) {
                    // The argument goes out through String.valueOf, so an id of 42 is sent as
                    // "42".
                    result.put("bookId", String.valueOf(getArgument()));
                }
                return result;
            }
        };
    }
}
