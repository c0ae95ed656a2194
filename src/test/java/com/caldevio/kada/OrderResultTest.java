/*
 * Checks the pay result page for an order that the server takes as paid, with the phone
 * 13900000000 logged in first. paidOrder creates the order by a direct HTTP request that carries
 * the user's login cookie. It reads the order id from the answer and marks that id paid on the
 * server. The test then opens PaySucceedActivity with the extras the pay flow would pass. It
 * expects the page to stay open at one second and to be finishing by four.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.caldevio.kada.main.ui.story.PaySucceedActivity;
import com.caldevio.stubserver.StubServer;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Scanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The pay result page of a paid order. */
@RunWith(RobolectricTestRunner.class)
public class OrderResultTest {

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

    /** The story collection 4002 ordered by this user and paid (billing stand-ins leave orders unpaid): its order id. */
    private static String paidOrder() throws Exception {
        URLConnection order = new URL(StubServer.baseUrl() + "order/createOrder.json?type=2&collectId=4002").openConnection();
        // The cookie comes from the latest user detail request, which LoginTest.login waited for
        // after the accepted login, so it carries the logged-in user's cookie.
        order.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        // The \A delimiter makes Scanner return the whole body as one token, and the regex keeps
        // only the digits of the "data" string field.
        String id = new Scanner(order.getInputStream(), "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
        StubServer.markOrderPaid(id);
        return id;
    }

    @Test
    public void payResultShowsAndMovesOn() throws Exception {
        String id = paidOrder();
        // as the pay controller opens it once an order is paid: collection 4002, a story collection (2)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySucceedActivity.class)
                .putExtra(PaySucceedActivity.KEY_COLLECT_ID, 4002L).putExtra(PaySucceedActivity.KEY_ORDER_ID, id)
                .putExtra(PaySucceedActivity.KEY_ORDER_TYPE, 2).putExtra(PaySucceedActivity.KEY_PAY_CHANNEL, 1);
        Activity result = Robolectric.buildActivity(PaySucceedActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the build, the page shows its title and has not yet moved on.
        assertNotNull(Screens.waitShown(result.getWindow().getDecorView(), "支付结果"));
        assertFalse(result.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The page was open at 1 s and is finishing at 4 s, so its delay to move on ends somewhere
        // between the two.
        assertTrue("the result page moves on after its delay", result.isFinishing());
    }
}
