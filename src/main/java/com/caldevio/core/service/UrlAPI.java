/*
 * Builds the request URLs of the app's server calls: each public method names a path and its query
 * parameters and hands them to build, which puts them under API.BASE_URL() through buildOn; only
 * the category list goes to buildOn with API.CDN_URL instead. Parameters appear in the URL in the
 * order they are passed, and Uri.Builder percent-encodes each name and value.
 */
package com.caldevio.core.service;

import android.net.Uri;

import com.caldevio.kada.api.API;

/**
 * URLs of the requests in core.request: module/path under API.BASE_URL() with the query
 * parameters encoded.
 */
public class UrlAPI {

    /**
     * keyValues holds name, value pairs; a null value leaves its parameter out.
     */
    private static String buildOn(String baseUrl, String path, Object... keyValues) {
        // The path is appended straight to the base with no separator added, so each base URL must
        // end with a slash for paths such as story/getList.json to land right.
        Uri.Builder builder = Uri.parse(baseUrl + path).buildUpon();
        // Steps through the pairs two at a time; with an odd count the last name has no value and
        // is dropped, and with no pairs, as for the medal list, the URL has no query at all.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value drops the whole pair, which is how optional parameters such as a null
            // age or keyword are left out.
            if (keyValues[i + 1] != null) {
                // String.valueOf turns numbers into decimal text and booleans into true or false,
                // which is why the search builders map their flag to 1 or 0 first.
                builder.appendQueryParameter(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        return builder.build().toString();
    }

    private static String build(String path, Object... keyValues) {
        return buildOn(API.BASE_URL(), path, keyValues);
    }

    public static String buildGetList(int sourceId) {
        return build("story/getList.json", "sourceId", sourceId);
    }

    public static String buildGetList(int pagingNumber, int pagingSize, int categoryId) {
        // Same path as the sourceId overload, but a category filter with paging; the pairs come
        // out categoryId first.
        return build("story/getList.json", "categoryId", categoryId, "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildGetList(int pagingNumber, int pagingSize) {
        return build("story/getList.json", "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    /**
     * A categoryId of 0 sends no category.
     */
    public static String buildStoryListUrl(int categoryId, String age, int pagingNumber, int pagingSize) {
        // Example: categoryId 0, age null, page 1, size 20 gives
        // story/getList.json?pagingNumber=1&pagingSize=20, both optional pairs having been dropped
        // by buildOn.
        return build("story/getList.json", "categoryId", categoryId != 0 ? categoryId : null, "age", age,
                "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildGetBookListUrl(int pagingNumber, int pagingSize) {
        return build("book/getList.json", "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildGetBookListUrl(int bookId) {
        return build("book/getList.json", "bookId", bookId);
    }

    public static String buildGetBookListByCategoryUrl(int categoryId, int pagingNumber, int pagingSize) {
        return build("book/getList.json", "categoryId", categoryId, "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildBookListUrl(int categoryId, String age, int pagingNumber, int pagingSize) {
        // Unlike buildStoryListUrl, the categoryId here is always sent, 0 included; only a null
        // age is dropped.
        return build("book/getList.json", "categoryId", categoryId, "age", age, "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildGetCollectionItemById(int collectionId) {
        return build("story/getCollectItems.json", "collectId", collectionId);
    }

    public static String buildGetCollectionListUrl(String collectIds) {
        return build("story2/getCollectList.json", "collectIds", collectIds);
    }

    public static String buildGetUserAuthTokenUrl(String clientSecretText) {
        return build("security/refreshToken.json", "clientSecretText", clientSecretText);
    }

    public static String buildGetUserSequenceUrl(String clientSecretText) {
        return build("security/awardUserDeviceId.json", "clientSecretText", clientSecretText);
    }

    public static String buildGetCategoryListUrl() {
        // The category list is read from the CDN base with no query, not from the API server.
        return buildOn(API.CDN_URL, "book2/category.json");
    }

    public static String buildGetRecommendListUrl(int kind) {
        return build("recommend/getRecommendList.json", "kind", kind);
    }

    public static String buildGetPopularBookUrl(int pagingNumber, int pagingSize) {
        return build("popular/books.json", "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildPopularKeywordsUrl(int type) {
        return build("popular/keyWords.json", "type", type);
    }

    public static String buildGetRankListUrl(int pagingNumber, int pagingSize) {
        return build("rank/getList.json", "pagingNumber", pagingNumber, "pagingSize", pagingSize);
    }

    public static String buildSearchBookUrl(String keyword, int start, int rows, boolean flag) {
        // Example: keyword "cat", start 0, rows 20, flag true gives
        // book2/search.json?keyWords=cat&start=0&rows=20&flag=1 under the API base.
        return build("book2/search.json", "keyWords", keyword, "start", start, "rows", rows, "flag", flag ? 1 : 0);
    }

    public static String buildSearchStoryUrl(String keyword, int start, int rows, boolean flag) {
        return build("story2/search.json", "keyWords", keyword, "start", start, "rows", rows, "flag", flag ? 1 : 0);
    }

    public static String buildGetMedalListUrl() {
        return build("medal/getMedalList.json");
    }

    public static String buildPostHonorUrl(int medalId, String extra) {
        return build("medal/postMedal.json", "medalId", medalId, "extra", extra);
    }

    public static String buildAddDeviceInfoUrl(String clientId) {
        // The clientId argument is sent under the parameter name deviceToken.
        return build("device/addDeviceInfo.json", "deviceToken", clientId);
    }

    public static String buildLoginNameExistsUrl(String loginName) {
        return build("register/loginNameExists.json", "loginName", loginName);
    }

    public static String buildSendVerifyCodeUrl(String phoneNumber, String intent) {
        return build("verifyCode/SMSCode.json", "phoneNumber", phoneNumber, "intent", intent);
    }

    public static String buildCheckVerifyCodeUrl(String phoneNumber, String intent, String code) {
        return build("verifyCode/check.json", "phoneNumber", phoneNumber, "intent", intent, "code", code);
    }

    public static String buildLoginUrl(String loginName, String password) {
        return build("user/login.json", "loginName", loginName, "password", password);
    }

    public static String buildLogoutUrl(String token) {
        return build("user/logout.json", "token", token);
    }

    public static String buildResetPasswordUrl(String loginName, String password, String clientParam) {
        return build("user/resetPassword.json", "loginName", loginName, "password", password, "clientParam", clientParam);
    }
}
