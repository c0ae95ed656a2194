/*
 * Runs the app's API classes against the stub server inside the running Application: device
 * authorization at start-up, cookie storage, clearing an expired session, two kinds of search,
 * typed parsing of pages and lists, and one host client shared by many threads. Most tests fire a
 * request, poll the main looper through await until a Result is filled or the server has seen a
 * request, then read both the callback and the server's log. Methods run in name order, so the
 * start test runs first and triggers the once-per-process start flows that the others rely on.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import com.android.volley.Listener;
import com.android.volley.error.VolleyError;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.model.SearchResultVO;
import com.caldevio.core.request.SearchBooksRequest;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ApiClient;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.api.base.ApiErrorProcessor;
import com.caldevio.kada.api.base.HttpClientManager;
import com.caldevio.kada.coin.model.BillInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryCollectionSearchInfo;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.stubserver.StubServer;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own API classes against the stand-in server, inside the running Application. The start's flows run once
 * per process (at the first activity), so the start test goes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Granted before every test, so app code that checks these storage permissions finds them
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Runs the main looper and the network until the condition holds (at most ~30 s of app time). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock on by 100 ms and sleeps 20 ms of real time so
        // network threads can answer; 300 rounds cap the wait at 30 s of app time. If the
        // condition never holds, the loop just ends and the caller's assertions fail on the empty
        // result.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A callback that keeps what the API class hands it. */
    private static class Result<T> implements ApiRequests.ListDataCallback<T> {
        /**
         * Stays null until onSuccess runs; failure stays null until onFailure runs and then holds
         * its code.
         */
        T data;
        Integer failure;

        /**
         * Cached data is ignored, so await waits for the network's answer only.
         */
        @Override
        public void onCache(T cache) {
        }

        @Override
        public void onSuccess(T result) {
            data = result;
        }

        @Override
        public void onFailure(int code, String message) {
            failure = code;
        }
    }

    private static Result<List<BaseModelListVO>> loadBookHomeSections() throws Exception {
        final Result<List<BaseModelListVO>> result = new Result<>();
        BookApi.getSectionLists(result);
        // Ends on either callback, so a failing request returns with failure set instead of using
        // up the full wait.
        await(() -> result.data != null || result.failure != null);
        return result;
    }

    private static CookieUtil cookies() {
        // The CookieUtil registered under "cookie_util" is the store that the app's requests use,
        // so the tests read the same cookies.
        return (CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util");
    }

    @Test
    public void deviceAuthorizedAtTheStartGetsTheBookHomeFeedParsed() throws Exception {
        // Showing the launcher screen starts the start flows; the wait ends once the system
        // configuration file has been asked for.
        AppStart.show(AppStart.launcherIntent(), 0);
        await(() -> StubServer.lastRequest("assets/file/conf_sys_Android.json") != null);
        StubServer.Received award = StubServer.lastRequest("security/awardUserDeviceId.json");
        assertEquals(KaDaApplication.DEVICE_ID, award.params().get("deviceId"));
        assertEquals(200, StubServer.lastRequest("security/refreshToken.json").code());
        // Every request of the start must have been answered below 400.
        for (StubServer.Received r : StubServer.requests()) {
            assertTrue(r.toString(), r.code() < 400);
        }

        Result<List<BaseModelListVO>> home = loadBookHomeSections();
        assertEquals("Picks of the week", ((RedirectInfo) home.data.get(0).getItemList().get(0)).getTitle());
        StubServer.Received sent = StubServer.lastRequest("conf/getBookList.json");
        // The header joins device model, OS release, version name and channel, e.g.
        // "DT=<model>;SV=<release>;AV=<version>;CH=<channel>".
        assertEquals("DT=" + Build.MODEL + ";SV=" + Build.VERSION.RELEASE + ";AV=" + AppUtils.getVersionName()
                + ";CH=" + AppUtils.getChannelData(RuntimeEnvironment.getApplication()), sent.headers().get("RDI"));
        String device = sent.cookies().get(StubServer.DEVICE_COOKIE);
        assertNotNull(device);
        // The device cookie the server received must also be held in the app's cookie string, as
        // name=value.
        assertTrue(cookies().getCookies().contains(StubServer.DEVICE_COOKIE + "=" + device));
    }

    @Test
    public void expiredSessionIsClearedOnTheNext401() throws Exception {
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        assertTrue(UserService.getInstance().isLogining());
        assertFalse(cookies().getUserCookie().isEmpty());

        StubServer.expireSessions();
        // The counts so far let the waits below tell the new award and refresh requests apart from
        // the old ones.
        int awards = StubServer.requests("security/awardUserDeviceId.json").size();
        int refreshes = StubServer.requests("security/refreshToken.json").size();
        Result<List<BaseModelListVO>> home = loadBookHomeSections();
        // The request still carried the user cookie and got 401. The app then drops the login: it
        // is not logged in, the login name is empty and the user cookie is "".
        assertEquals(Integer.valueOf(401), home.failure);
        assertNotNull(StubServer.lastRequest("conf/getBookList.json").cookies().get(StubServer.USER_COOKIE));
        assertFalse(UserService.getInstance().isLogining());
        assertTrue(TextUtils.isEmpty(UserService.getInstance().getUserLoginName()));
        assertEquals("", cookies().getUserCookie());

        // the app authorizes the device anew, and its next request goes as a tourist
        final ApiErrorProcessor errors = (ApiErrorProcessor) ServiceProxyFactory.getProxy().getService("api_error_processor");
        // Waits both for a refresh beyond the earlier count and for the error processor to allow
        // the book-list URL again; only then is the retry expected to succeed.
        await(() -> StubServer.requests("security/refreshToken.json").size() > refreshes
                && errors.isCanRequest(API.BASE_URL() + "conf/getBookList.json"));
        assertTrue(StubServer.requests("security/awardUserDeviceId.json").size() > awards);
        assertEquals(200, StubServer.lastRequest("security/refreshToken.json").code());
        assertNotNull(loadBookHomeSections().data);
        // The retried request goes without a user cookie, as a tourist.
        assertNull(StubServer.lastRequest("conf/getBookList.json").cookies().get(StubServer.USER_COOKIE));
    }

    @Test
    public void setCookieValueWithEqualsSignsIsKeptAfterARestart() throws Exception {
        // a padded token: its '=' belong to the value, when the response sets it and when the next start reads it back
        new API.UrlAPI<String>("conf", "getBookList.json").parseCookieFromResponse(200,
                new Header[]{new BasicHeader("Set-Cookie", "token=YWJjZA==; Path=/")}, true);
        // A new CookieUtil reads the stored cookies back as a next start would. Saving another
        // cookie must leave the token's trailing "==" in the joined string, not cut it at an '='.
        CookieUtil restarted = new CookieUtil();
        restarted.saveCookie("other", "1");
        assertTrue(restarted.getCookies(), restarted.getCookies().contains("token=YWJjZA=="));
    }

    @Test
    public void storySearchGivesCollectionsAndStoriesWithTheirIds() throws Exception {
        final Result<List<StoryCollectionSearchInfo>> found = new Result<>();
        // In the result the first item has category 2 and id 4001 and the second category 1 and id
        // 3001, so the order and both ids are checked.
        ApiClient.search("song", 0, 30).execute(found);
        await(() -> found.data != null || found.failure != null);
        assertEquals("Bedtime Songs", found.data.get(0).getName());
        assertEquals(2, found.data.get(0).getCategory());
        assertEquals(4001, found.data.get(0).getSourceId());
        assertEquals(1, found.data.get(1).getCategory());
        assertEquals(3001, found.data.get(1).getSourceId());
    }
    @Test
    public void olderSearchAsksTheServiceHostAndReadsTheFoundBooks() throws Exception {
        final Object[] answer = new Object[1];
        // The Volley listener puts either the parsed result or the error in answer[0], so await
        // stops on both; after an error the cast below fails.
        KaDaApplication.getInstance().addToRequestQueue(new SearchBooksRequest(new Listener<SearchResultVO>() {
            @Override
            public void onResponse(SearchResultVO found) {
                answer[0] = found;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answer[0] = error;
            }
        }, "animal", 0, 3, true));
        await(() -> answer[0] != null);
        // The search word goes to the service host as the keyWords parameter.
        assertEquals("animal", StubServer.lastRequest("book2/search.json").params().get("keyWords"));
        assertEquals("Animal Friends", ((SearchResultVO) answer[0]).getItems().get(0).getName());
    }

    @Test
    public void pagesAndListsHoldTheItemTypeThatTheRequestNames() {
        String json = "[{\"memo\":\"daily\"}]";
        // The empty anonymous subclasses ({}) keep BillInfo as a type argument in their class,
        // where it can be read at run time, so the parsed items come back as BillInfo with their
        // memo field filled.
        PaginationData<BillInfo> page = new API.PaginationUrlAPI<BillInfo>("coin", "bills.json") {}.parseResponseJsonData(json);
        assertEquals("daily", page.getList().get(0).getMemo());
        ResultList<BillInfo> list = new API.ModelRequest<BillInfo>("coin", "bills.json") {}.parseModel(json);
        assertEquals("daily", list.getItems().get(0).getMemo());
    }

    @Test
    public void requestsBesideEachOtherOnAHostsClientAllAnswer() throws Exception {
        // the app's client of a host runs the requests of many threads at once (a screen's API calls beside its images)
        final String url = StubServer.baseUrl() + "conf/getBookList.json";
        // The client that HttpClientManager keeps for the stub server's host, shared by all the
        // threads below.
        final SyncHttpClient client = ((HttpClientManager) ServiceProxyFactory.getProxy().getService("http_client_manager")).getSyncHttpClient(url);
        final AtomicInteger failed = new AtomicInteger();
        ExecutorService threads = Executors.newFixedThreadPool(16);
        // 2000 GETs spread over 16 threads on one client. SyncHttpClient runs each call on the
        // thread that made it, so each thread's handler counts its own failures.
        for (int i = 0; i < 2000; i++) {
            threads.submit(() -> client.get(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, String body) {
                }

                @Override
                public void onFailure(int status, Header[] headers, String body, Throwable error) {
                    failed.incrementAndGet();
                }
            }));
        }
        threads.shutdown();
        // Waits up to five minutes for every submitted request to finish; after that, no request
        // may have failed.
        assertTrue(threads.awaitTermination(5, TimeUnit.MINUTES));
        assertEquals(0, failed.get());
    }
}
