package com.caldevio.kada.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.Screens;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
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

/** The purchase records of a logged-in user, from the wallet: the paid orders, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** A collection ordered by this user (1 book, 2 story), left unpaid as billing stand-ins leave it: its order id. */
    private static String order(int type, long collectId) throws Exception {
        URLConnection order = new URL(StubServer.baseUrl() + "order/createOrder.json?type=" + type + "&collectId=" + collectId).openConnection();
        order.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        return new Scanner(order.getInputStream(), "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void purchaseRecordsListThePaidOrdersAndOpenTheirDetail() throws Exception {
        String book = order(1, 2002);
        StubServer.markOrderPaid(book);
        order(2, 4002);
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.tap(wallet.getWindow().getDecorView(), "购买记录");
        Activity records = Screens.started();
        assertNotNull(Screens.waitShown(records.getWindow().getDecorView(), "Science Starters"));
        String shown = BookReadingTest.texts(records.getWindow().getDecorView());
        // the paid book collection with its price in fen shown in yuan; the unpaid story order is no record
        assertTrue(shown, shown.contains("Science Starters"));
        assertTrue(shown, shown.contains("¥9.9|"));
        assertFalse(shown, shown.contains("Jo's Animal Tales"));

        Screens.tap(records.getWindow().getDecorView(), "Science Starters");
        Activity detail = Screens.started();
        assertEquals(PurchaseDetailActivity.class, detail.getClass());
        assertNotNull(Screens.waitShown(detail.getWindow().getDecorView(), "订单号：T" + book));
        shown = BookReadingTest.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Science Starters"));
        assertTrue(shown, shown.contains("订单号：T" + book));
    }
}
