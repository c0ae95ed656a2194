/*
 * Runs the purchase record screens of a logged-in user under Robolectric against StubServer: the
 * wallet's record list with its detail screen, the virtual order list, and the story order list
 * inside its pager. Each test first creates orders through the server with `order`, marks some of
 * them paid, then opens a screen and reads its texts as one pipe-joined string from
 * `BookReadingTest.texts`. Setup runs in a fixed order: the server starts and is reset before the
 * login, because the login's requests must reach the server and `order` later reads the cookie
 * from one of them.
 */
package com.caldevio.kada.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
import com.caldevio.kada.store.ui.orderlist.StoryOrderListFragment;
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

/** The purchase records of a logged-in user, from the wallet: the paid orders, each opening its detail; the user's virtual orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // With the choreographer paused, frame callbacks run only when a test advances them
        // through the Screens helpers.
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        // Clears the activities that the login recorded as started, so later lookups of a started
        // activity see only what the test itself opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** A collection ordered by this user (1 book, 2 story), left unpaid as billing stand-ins leave it: its order id. */
    private static String order(int type, long collectId) throws Exception {
        // Type and collection id go in the query string; for example, type 1 with id 2002 orders
        // the book collection.
        URLConnection order = new URL(StubServer.baseUrl() + "order/createOrder.json?type=" + type + "&collectId=" + collectId).openConnection();
        // Copies the user cookie from the login's user-detail request, so the order belongs to the
        // logged-in user; this needs the login to have made that request first.
        order.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        // The `\A` delimiter makes the scanner return the whole body as one token. The regex keeps
        // only the digits of the quoted "data" field, and since `.` does not cross line breaks
        // this assumes a one-line body; with no match, `replaceAll` returns the body unchanged.
        return new Scanner(order.getInputStream(), "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void purchaseRecordsListThePaidOrdersAndOpenTheirDetail() throws Exception {
        // Book collection 2002 is ordered and paid, while story collection 4002 is ordered and
        // left unpaid.
        String book = order(1, 2002);
        StubServer.markOrderPaid(book);
        order(2, 4002);
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.idleUntil(null);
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
        // The detail screen prefixes the order id with T; waiting for that line confirms the
        // detail loaded this exact order.
        assertNotNull(Screens.waitShown(detail.getWindow().getDecorView(), "订单号：T" + book));
        shown = BookReadingTest.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Science Starters"));
        assertTrue(shown, shown.contains("订单号：T" + book));
    }

    @Test
    public void virtualOrderRowsOfferPayAndCancelOnlyWhileUnpaid() throws Exception {
        String book = order(1, 2002);
        StubServer.markOrderPaid(book);
        order(2, 4002);
        // Opens the fragment by its class name through the app's opencontroller link, without
        // going through the wallet.
        Activity orders = Screens.follow("kada://opencontroller?name=" + VirtualOrderItemFragment.class.getName());
        View page = orders.getWindow().getDecorView();
        // newest first: the unpaid story order offers paying and cancelling
        assertNotNull(Screens.waitShown(page, "Jo's Animal Tales"));
        String shown = BookReadingTest.texts(page);
        // Within a row the order is status, name, price in yuan, then the pay and cancel buttons.
        assertTrue(shown, shown.contains("待付款|Jo's Animal Tales|6元|支付|取消|"));
        assertTrue(Screens.reachable(TabsTest.shown(page, "支付")));
        assertTrue(Screens.reachable(TabsTest.shown(page, "取消")));
        // the paid book order below it offers neither
        TabsTest.shownList(page).scrollBy(0, 2000);
        Screens.idle(1);
        shown = BookReadingTest.texts(page);
        assertTrue(shown, shown.contains("已付款|Science Starters|9.9元|"));
        // Drops everything up to and including the paid row's status and name, then checks that no
        // pay or cancel text follows.
        assertFalse(shown, shown.replaceAll(".*\\|已付款\\|Science Starters\\|", "").matches(".*(支付|取消).*"));
    }

    @Test
    public void storyOrdersTabGivenBackByThePagerStillRefreshesWhenPulled() throws Exception {
        // Only the paid story order exists when the list first loads.
        StubServer.markOrderPaid(order(2, 4002));
        Activity orders = Screens.follow("kada://opencontroller?name=" + StoryOrderListFragment.class.getName());
        assertNotNull(Screens.waitShown(orders.getWindow().getDecorView(), "Jo's Animal Tales"));
        // the paid tab is two pages away: the pager lets the first page's view go, and gives it back on the way back
        Screens.tap(orders.findViewById(R.id.tv_paid));
        Screens.idleUntil(null);
        Screens.tap(orders.findViewById(R.id.tv_all));
        Screens.idleUntil(null);
        // `FragmentPagerAdapter` tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 is the all tab's list fragment, found inside the first fragment's child
        // manager.
        Fragment list = ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        View rows = ((RecyclerDataListFragment2) list).getmListView();
        // an order made meanwhile shows once the user pulls the list down
        order(2, 4001);
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f;
        // One step first, so the list is laid out before the touch events arrive.
        Screens.step();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves of 60 px, 100 ms apart, drag the finger from y=10 to y=610, a 600 px pull
        // downward.
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 610, 0));
        // Waits for the list's reload request, which only the pull should trigger.
        Screens.idleUntil("story2/showOrderList.json");
        assertNotNull(BookReadingTest.texts(list.getView()), Screens.waitShown(list.getView(), "Bedtime Songs"));
    }
}
