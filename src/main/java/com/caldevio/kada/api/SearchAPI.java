/*
 * Static entry points for search-related server calls: suggestions, book and story search, search
 * configuration, popular keywords and organization lists. Each method builds an anonymous
 * API.UrlAPI for one endpoint, with a group name and a path. Its buildArgs supplies the query
 * arguments, its parseResponseJsonData turns the raw body into typed objects with Gson or
 * org.json, and get starts the request with a handler. Results reach the caller through a
 * StrongReference<DefaultCallback>: network results are taken with getAndClear, while cache
 * deliveries and the organization list use get. If the handle is null, or a keyword method gets
 * empty keywords, no request is made and the caller never hears back.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.main.model.OrganizationInfo;
import com.caldevio.kada.main.model.SearchBookResultInfo;
import com.caldevio.kada.main.model.SearchStoryResultInfo;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.module.search.model.dto.SearchConfigItemDto;
import com.caldevio.kada.module.search.model.dto.SearchResultItemDto;
import com.caldevio.kada.module.search.model.dto.SearchSuggestWordItemDto;
import com.caldevio.kada.organization.OrganizationAPI;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAPI {

    /**
     * Convenience overload: fq is null and rows is -1, so buildArgs leaves both optional
     * parameters out of the request.
     */
    public static void suggestWord(final String keywords, StrongReference<DefaultCallback> callbackHandle) {
        suggestWord(keywords, null, -1, callbackHandle);
    }

    public static void suggestWord(final String keywords, final String fq, final int rows, final StrongReference<DefaultCallback> callbackHandle) {
        // Guard against empty keywords or no handle: the method returns before any request is
        // built, so no callback of either kind follows.
        if (StringUtil.isEmpty(keywords) || callbackHandle == null) {
            return;
        }
        // The anonymous subclass captures keywords, fq and rows, which is why they are final
        // parameters. Group "content" and path "suggestWord.json" select the endpoint.
        API.UrlAPI<List<SearchSuggestWordItemDto>> searchSuggestWordAPI = new API.UrlAPI<List<SearchSuggestWordItemDto>>("content", "suggestWord.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("keyWords", keywords);
                // fq is sent only when non-empty and rows only when positive. Both the -1 from the
                // short overload and an explicit 0 leave rows out.
                if (!StringUtil.isEmpty(fq)) {
                    paramsMap.put("fq", fq);
                }
                if (rows > 0) {
                    paramsMap.put("rows", String.valueOf(rows));
                }
                return paramsMap;
            }

            @Override
            public List<SearchSuggestWordItemDto> parseResponseJsonData(String rawData) {
                // An empty body returns null rather than an empty list.
                if (StringUtil.isEmpty(rawData)) {
                    return null;
                }
                try {
                    Gson gson = new Gson();
                    // The body must be a bare JSON array of suggestion objects. Any parse failure
                    // is logged and falls through to return null.
                    List<SearchSuggestWordItemDto> LSSWID = gson.fromJson(rawData, new TypeToken<List<SearchSuggestWordItemDto>>() {
                    }.getType());
                    return LSSWID;

                } catch (Throwable throwable) {
                    LogHelper.printStackTrace(throwable);
                }
                return null;
            }
        };
        searchSuggestWordAPI.get(new API.ResponseHandler<List<SearchSuggestWordItemDto>>() {
            @Override
            public void onSuccess(List<SearchSuggestWordItemDto> data) {
                if (callbackHandle == null) {
                    return;
                }
                // getAndClear takes the callback out of the handle, so only one of onSuccess and
                // onFailure reaches it.
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }

    /**
     * searchBook and searchStory differ only in the path. Both pass flag 1, no fq and rows 50.
     * Example: searchBook(0, 20, "cat", h) sends flag=1, source=0, position=20, keyWords=cat,
     * rows=50.
     */
    public static void searchBook(int start, int row, final String keywords, StrongReference<DefaultCallback<List<SearchResultItemDto>>> callbackHandle) {
        search("content", "searchBook.json", 1, start, row, keywords, null, 50, callbackHandle);
    }

    public static void searchStory(int start, int row, final String keywords, StrongReference<DefaultCallback<List<SearchResultItemDto>>> callbackHandle) {
        search("content", "searchStory.json", 1, start, row, keywords, null, 50, callbackHandle);
    }

    /**
     * Shared search call behind searchBook and searchStory. It uses the same guard and callback
     * handling as suggestWord but parses into SearchResultItemDto.
     */
    public static void search(final String groupName, final String path, final int flag, final int start, final int row, final String keywords, final String fq, final int rows, final StrongReference<DefaultCallback<List<SearchResultItemDto>>> callbackHandle) {
        if (StringUtil.isEmpty(keywords) || callbackHandle == null) {
            return;
        }

        API.UrlAPI<List<SearchResultItemDto>> searchSuggestWordAPI = new API.UrlAPI<List<SearchResultItemDto>>(groupName, path) {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("flag", String.valueOf(flag));
                // The start argument is sent under the name "source" and the row argument under
                // "position"; the trailing notes record which parameter each one carries.
                paramsMap.put("source", String.valueOf(start));// start
                paramsMap.put("position", String.valueOf(row));// row
                paramsMap.put("keyWords", keywords);
                // Same optional rules as suggestWord: rows only when positive, fq only when
                // non-empty.
                if (rows > 0) {
                    paramsMap.put("rows", String.valueOf(rows));
                }
                if (!StringUtil.isEmpty(fq)) {
                    paramsMap.put("fq", fq);
                }
                return paramsMap;
            }

            @Override
            public List<SearchResultItemDto> parseResponseJsonData(String rawData) {
                if (StringUtil.isEmpty(rawData)) {
                    return null;
                }
                // This starts as an empty list. If Gson throws, the assignment never happens, so a
                // malformed body yields an empty list, while an empty body still yields null.
                List<SearchResultItemDto> LSRID = new ArrayList<>();
                try {
                    Gson gson = new Gson();
                    LSRID = gson.fromJson(rawData, new TypeToken<List<SearchResultItemDto>>() {
                    }.getType());
                } catch (Throwable throwable) {
                    LogHelper.printStackTrace(throwable);
                }

                return LSRID;
            }
        };
        searchSuggestWordAPI.get(new API.ResponseHandler<List<SearchResultItemDto>>() {
            @Override
            public void onSuccess(List<SearchResultItemDto> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }

    public static void getSearchBookConfig(final StrongReference<DefaultCallback<List<SearchConfigItemDto>>> callbackHandle) {
        // Both config wrappers use group "conf" and differ only in the path.
        getSearchConfig("conf", "getSearchBookConfig.json", callbackHandle);
    }

    public static void getSearchStoryConfig(final StrongReference<DefaultCallback<List<SearchConfigItemDto>>> callbackHandle) {
        getSearchConfig("conf", "getSearchStoryConfig.json", callbackHandle);
    }

    /**
     * Unlike the keyword methods, only the handle is checked, because this call takes no user
     * input.
     */
    public static void getSearchConfig(final String groupName, final String path, final StrongReference<DefaultCallback<List<SearchConfigItemDto>>> callbackHandle) {
        if (callbackHandle == null) {
            return;
        }

        API.UrlAPI<List<SearchConfigItemDto>> searchSuggestWordAPI = new API.UrlAPI<List<SearchConfigItemDto>>(groupName, path) {

            @Override
            protected Map<String, String> buildArgs() {
                // Defers to the base class, so this request adds no query arguments of its own.
                return super.buildArgs();
            }

            @Override
            public List<SearchConfigItemDto> parseResponseJsonData(String rawData) {
                List<SearchConfigItemDto> LSCID = null;
                if (StringUtil.isEmpty(rawData)) {
                    return LSCID;
                }
                try {
                    // Expected shape: an object whose "items" array has a first element with a
                    // string field "list", and that string holds JSON array text. The string is
                    // then parsed a second time by Gson. A missing key or an empty items array
                    // throws a JSONException, which the catch below handles.
                    JSONObject data = new JSONObject(rawData);
                    JSONArray items = data.getJSONArray("items");
                    JSONObject item = items.getJSONObject(0);
                    String list = item.getString("list");
                    Gson gson = new Gson();
                    LSCID = gson.fromJson(list, new TypeToken<List<SearchConfigItemDto>>() {
                    }.getType());
                    // An explicit Iterator is used so that entries can be removed while walking
                    // the list. Removing inside a for-each loop would throw
                    // ConcurrentModificationException. An entry lacking either an image URL or a
                    // redirect URI is dropped.
                    Iterator<SearchConfigItemDto> it = LSCID.iterator();
                    while (it.hasNext()) {
                        SearchConfigItemDto item1 = (SearchConfigItemDto) it.next();

                        if (StringUtil.isEmpty(item1.getImageUrl()) || StringUtil.isEmpty(item1.getRedirectUri())) {
                            it.remove();
                        }
                    }
                    // Filtering runs first and the cap of 10 second. Example: 15 parsed entries
                    // with 3 dropped leave 12, and subList(0, 10) keeps the first ten. subList
                    // returns a view backed by the filtered list.
                    if (LSCID != null && LSCID.size() > 10) {
                        LSCID = LSCID.subList(0, 10);
                    }
                    return LSCID;
                } catch (Throwable throwable) {
                    LogHelper.printStackTrace(throwable);
                }

                // Reached only after an exception. It falls back to the base class parser on the
                // same raw data, and the unchecked cast assumes that parser yields this list type.
                return (List<SearchConfigItemDto>) super.parseResponseJsonData(rawData);
            }
        };
        // Caching is turned on before get, so the CachedResponseHandler can deliver a stored copy
        // through onFirstLoadFromCache ahead of the network result.
        searchSuggestWordAPI.setNeedCache(true);
        searchSuggestWordAPI.get(new API.CachedResponseHandler<List<SearchConfigItemDto>>() {
            @Override
            public void onSuccess(List<SearchConfigItemDto> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFirstLoadFromCache(List<SearchConfigItemDto> data) {
                if (callbackHandle == null) {
                    return;
                }
                // Uses get instead of getAndClear, so the callback stays in the handle and the
                // later onSuccess or onFailure can still reach it after the cached data.
                DefaultCallback callback = callbackHandle.get();
                if (callback == null) {
                    return;
                }
                callback.onLoadFromCache(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }
    /**
     * Book search on group "book2". Unlike search, it does not check keywords, and it always sends
     * all four parameters, even when rows is zero or negative.
     */
    public static void bookAPI_search(final String keywords, final int start, final int rows, final int flag, final StrongReference<DefaultCallback> callbackHandle) {
        if (callbackHandle == null) {
            return;
        }
        API.UrlAPI<List<SearchBookResultInfo>> api = new API.UrlAPI<List<SearchBookResultInfo>>("book2", "search.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("keyWords", keywords);
                paramsMap.put("start", String.valueOf(start));
                paramsMap.put("rows", String.valueOf(rows));
                paramsMap.put("flag", String.valueOf(flag));
                return paramsMap;
            }

            @Override
            public List<SearchBookResultInfo> parseResponseJsonData(String rawData) {
                try {
                    Gson gson = new Gson();
                    // Expects a top-level object with an "items" field. The field is turned back
                    // into text and reparsed as a JSONArray, so a missing field or a non-array
                    // value throws and the method returns null.
                    JSONObject data = new JSONObject(rawData);
                    String rawList = data.get("items").toString();
                    List<SearchBookResultInfo> itemArray = new ArrayList<SearchBookResultInfo>();

                    JSONArray jsonArray = new JSONArray(rawList);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Each element is turned into text and mapped on its own. An exception on
                        // any element discards the whole list and returns null, not a partial
                        // result.
                        SearchBookResultInfo info = gson.fromJson(new JSONObject(item.toString()).toString(), new TypeToken<SearchBookResultInfo>() {
                        }.getType());
                        itemArray.add(info);
                    }
                    return itemArray;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
            }

        };
        api.get(new API.ResponseHandler<List<SearchBookResultInfo>>() {
            @Override
            public void onSuccess(List<SearchBookResultInfo> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }

    /**
     * Mirrors bookAPI_search, with group "story2" and SearchStoryResultInfo as the element type.
     * The request shape, parsing and callback handling are the same.
     */
    public static void storyAPI_search(final String keywords, final int start, final int rows, final int flag, final StrongReference<DefaultCallback> callbackHandle) {
        if (callbackHandle == null) {
            return;
        }
        API.UrlAPI<List<SearchStoryResultInfo>> api = new API.UrlAPI<List<SearchStoryResultInfo>>("story2", "search.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = new API.ParamsMap<String, String>();
                paramsMap.put("keyWords", keywords);
                paramsMap.put("start", String.valueOf(start));
                paramsMap.put("rows", String.valueOf(rows));
                paramsMap.put("flag", String.valueOf(flag));
                return paramsMap;
            }

            @Override
            public List<SearchStoryResultInfo> parseResponseJsonData(String rawData) {
                try {
                    Gson gson = new Gson();
                    JSONObject data = new JSONObject(rawData);
                    String rawList = data.get("items").toString();
                    List<SearchStoryResultInfo> itemArray = new ArrayList<SearchStoryResultInfo>();

                    JSONArray jsonArray = new JSONArray(rawList);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        SearchStoryResultInfo info = gson.fromJson(new JSONObject(item.toString()).toString(), new TypeToken<SearchStoryResultInfo>() {
                        }.getType());
                        itemArray.add(info);
                    }

                    return itemArray;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
            }

        };
        api.get(new API.ResponseHandler<List<SearchStoryResultInfo>>() {
            @Override
            public void onSuccess(List<SearchStoryResultInfo> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }

    public static void getPopularKeywords(final int type, final StrongReference<DefaultCallback> callbackHandle) {
        if (callbackHandle == null) {
            return;
        }
        API.UrlAPI<List<PopularKeywordsVO>> api = new API.UrlAPI<List<PopularKeywordsVO>>("popular", "keyWords.json", false) {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> paramsMap = new API.ParamsMap<String, String>();
                // Maps the caller's type to the query value: 1 sends "1", 2 and 3 both send "0",
                // and any other value sends no type parameter at all.
                switch (type) {
                    case 1:
                        paramsMap.put("type", String.valueOf(1));
                        break;
                    case 2:
                        paramsMap.put("type", String.valueOf(0));
                        break;
                    case 3:
                        paramsMap.put("type", String.valueOf(0));
                        break;
                }
                return paramsMap;
            }

            @Override
            public List<PopularKeywordsVO> parseResponseJsonData(String rawData) {
                try {
                    Gson gson = new Gson();
                    // Unlike the book and story search, this body is a bare JSON array. Each
                    // element is converted separately with PopularKeywordsVO.class, and any
                    // failure returns null.
                    JSONArray data = new JSONArray(rawData);
                    List<PopularKeywordsVO> itemArray = new ArrayList<PopularKeywordsVO>();
                    for (int i = 0; i < data.length(); i++) {
                        PopularKeywordsVO item = gson.fromJson(data.get(i).toString(), PopularKeywordsVO.class);
                        itemArray.add(item);
                    }
                    return itemArray;
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                    return null;
                }
            }
        };
        api.get(new API.ResponseHandler<List<PopularKeywordsVO>>() {
            @Override
            public void onSuccess(List<PopularKeywordsVO> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(statusCode, errorMessage);
            }
        });
    }

    /**
     * The organization wrappers only pick the orgType: 7 here, 6 for getStoryOrgList, 5 for the
     * one-argument getCPListData, while getOrgList passes its own value through.
     */
    public static void getBookOrgList(StrongReference<DefaultCallback> callbackHandle) {
        getCPListData(callbackHandle, 7);
    }

    public static void getStoryOrgList(StrongReference<DefaultCallback> callbackHandle) {
        getCPListData(callbackHandle, 6);
    }

    public static void getOrgList(StrongReference<DefaultCallback> callbackHandle, int orgType) {
        getCPListData(callbackHandle, orgType);
    }


    public static void getCPListData(StrongReference<DefaultCallback> callbackHandle) {
        getCPListData(callbackHandle, 5);
    }

    public static void getCPListData(final StrongReference<DefaultCallback> callbackHandle, final int orgType) {
        if (callbackHandle == null) {
            return;
        }
        // Parsing and the query argument built from orgType are handled by
        // OrganizationAPI.OrgInfoPaginationListAPI, so this method only adds paging, caching and
        // the handler.
        API.UrlAPI<PaginationData<OrganizationInfo>> api = new OrganizationAPI.OrgInfoPaginationListAPI("organization", "getOrgList.json", orgType);

        Map<String, String> paraMap = new HashMap<String, String>();
        // Always asks for the first page with 10 entries. The values go through
        // setExternalQueryArgs because this API class is used as is, not subclassed with a
        // buildArgs here.
        paraMap.put("pagingSize", String.valueOf(10));
        paraMap.put("pagingNumber", String.valueOf(1));
        api.setExternalQueryArgs(paraMap);

        api.setNeedCache(true);
        // All three handlers use get rather than getAndClear, so the handle keeps its callback. A
        // cached page and then the network page or a failure can all reach the same callback.
        api.get(new API.CachedResponseHandler<PaginationData<OrganizationInfo>>() {
            @Override
            public void onSuccess(PaginationData<OrganizationInfo> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.get();
                if (callback == null) {
                    return;
                }
                callback.onDataReceived(data);
            }

            @Override
            public void onFailure(int code, String message) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.get();
                if (callback == null) {
                    return;
                }
                callback.onException(code, message);
            }

            @Override
            public void onFirstLoadFromCache(PaginationData<OrganizationInfo> data) {
                if (callbackHandle == null) {
                    return;
                }
                DefaultCallback callback = callbackHandle.get();
                if (callback == null) {
                    return;
                }
                callback.onLoadFromCache(data);
            }
        });

    }
}
