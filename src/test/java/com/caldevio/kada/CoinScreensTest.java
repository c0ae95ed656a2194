/*
 * Robolectric tests that open three coin screens directly, as Android would start them, against
 * the local stub server with the data set's user logged in. Setup and teardown are shared by all
 * three tests. Each test drives the main looper until the screen's request reaches the server. It
 * then waits for an expected text and checks the texts gathered from the whole window.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.caldevio.kada.coin.BillActivity;
import com.caldevio.kada.coin.NewTaskH5Activity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.store.ui.virtual.ui.fragment.VirtualOrderItemFragment;
import com.caldevio.stubserver.StubServer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Screens that nothing in the app opens, started as Android starts a declared activity, for the data set's registered user. */
@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest {

    @Before
    public void server() throws Exception {
        // The server must be running before the login below, which sends its requests to it.
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // With the choreographer paused, frame work runs only when the tests idle the looper, so
        // screens advance step by step.
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // Empties the started-activity queue, so activities the login started are not mistaken for
        // ones a test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void coinBillListsTheCoinLog() throws Exception {
        // setup() takes the activity through create, start and resume, which sends the bill's
        // first request.
        Activity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        Screens.idleUntil("coin/showCoinLog.json");
        // The log's rows are drawn only after the answer arrives, so the test waits for the amount
        // before reading all texts.
        Screens.waitShown(bill.getWindow().getDecorView(), "+120");
        String shown = BookReadingTest.texts(bill.getWindow().getDecorView());
        assertTrue(shown, shown.contains("账户余额"));
        assertTrue(shown, shown.contains("+120"));
        // LocalDate.now() uses the device's default zone, so the log entry must carry that
        // calendar day.
        assertTrue("dated today: " + shown, shown.contains(java.time.LocalDate.now().toString()));
    }

    @Test
    public void virtualOrderItemsListTheOrders() throws Exception {
        // Creates an order straight over HTTP, so the order list has an entry; the user cookie is
        // copied from the login's recorded detail request.
        URLConnection order = new URL(StubServer.baseUrl() + "order/createOrder.json?type=2&collectId=4002").openConnection();
        order.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        // Reading the whole body ("\\A" delimiter) makes the order request finish before the list
        // page opens.
        new Scanner(order.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Activity items = CoinWalletTest.page(VirtualOrderItemFragment.class);
        Screens.idleUntil("order/showList.json");
        Screens.waitShown(items.getWindow().getDecorView(), "Jo's Animal Tales");
        String shown = BookReadingTest.texts(items.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Jo's Animal Tales"));
    }

    @Test
    public void coinTaskWebPageLoadsItsLink() throws Exception {
        String url = StubServer.baseUrl() + "files/plan.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTaskH5Activity.class)
                .putExtra("INTENT_KEY_TASK_H5_URL", url).putExtra("INTENT_KEY_TASK_H5_ID", 11L);
        Activity page = Robolectric.buildActivity(NewTaskH5Activity.class, intent).setup().get();
        // The shadow records the URL passed to loadUrl, so this proves the page loaded exactly the
        // URL from its extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl());
    }
}
