package com.caldevio.kada.module.order;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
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

/** The purchase records of a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void boughtStoryCollectionIsListedWithItsPrice() throws Exception {
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        // the story collection 4002 ordered by this user and paid (billing stand-ins leave orders unpaid)
        URLConnection order = new URL(StubServer.baseUrl() + "order/createOrder.json?type=2&collectId=4002").openConnection();
        order.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        String json = new Scanner(order.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        StubServer.markOrderPaid(json.replaceAll(".*\"data\":\"(\\d+)\".*", "$1"));
        Activity screen = Robolectric.buildActivity(VirtualOrderActivity.class).setup().get();
        BookReadingTest.idle(3);
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        // the row of the paid order: its collection's name and its price in fen shown in yuan
        assertTrue(shown, shown.contains("Jo's Animal Tales"));
        assertTrue(shown, shown.contains("¥6|"));
    }
}
