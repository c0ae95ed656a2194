package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.ui.book.BookCollectionTitleWebViewActivity;
import com.caldevio.kada.main.ui.book.BookPayFragment;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A book collection's page, opened from the book home's collection grid. */
@RunWith(RobolectricTestRunner.class)
public class BookCollectionPageTest {

    /**
     * The request checks below that expect none, or exactly one, assume that no requests from an
     * earlier test remain after this start and reset.
     */
    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Granted before any screen opens, as for a user who already allowed storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Searches the whole window's decor view, so text in the title bar and the bottom bars counts
     * too; callers treat a null result as the text never having appeared.
     */
    private static View shown(Activity screen, String text) throws Exception {
        return Screens.waitShown(screen.getWindow().getDecorView(), text);
    }

    @Test
    public void pageShowsThePriceRowAndTheBookCount() throws Exception {
        // Collection 2002 is the paid one; 9.9 split over its three books gives 3.30 a book, the
        // figure in the per-episode string checked below.
        Activity page = Screens.follow("kada://openbookcollection?collectionId=2002");
        // the description row: 990 fen over three books, the subscribers and the recommendation
        assertNotNull(shown(page, "9.9"));
        assertNotNull(shown(page, "（单集只需3.30元）"));
        assertNotNull(shown(page, "12人订阅"));
        assertNotNull(shown(page, "First science books"));
        // the subscribe bar counts the collection's books
        assertNotNull(shown(page, "共3本"));
        // the crab reveals the recommendation beside it and hides it again after a pause; not limit-free: no countdown
        View recommend = shown(page, "First science books");
        // The recommendation must be on screen at first; Screens.until then polls until the crab
        // hides it, so this test spends that pause waiting.
        assertTrue(Screens.reachable(recommend));
        Screens.until(() -> !Screens.reachable(recommend));
        assertFalse(Screens.reachable(recommend));
        assertFalse(page.findViewById(R.id.cvLimitFree).isShown());
    }

    @Test
    public void freeCollectionIsSubscribedAndCancelledFromItsPage() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity page = Screens.follow("kada://openbookcollection?collectionId=2001");
        assertNotNull(shown(page, "Animal Friends"));
        // The collectionId from the link's query reaches the server as collectId.
        assertEquals("2001", StubServer.lastRequest("book2/getCollectItems.json").params().get("collectId"));

        Screens.tap(page.getWindow().getDecorView(), "免费订阅");
        // Waits until the server has seen this path, so lastRequest below reads the subscribe just
        // sent.
        Screens.idleUntil("subscribe/postBook.json");
        // status "1" subscribes and "2" (in the cancel step below) cancels; sourceId carries the
        // collection id.
        assertEquals("1", StubServer.lastRequest("subscribe/postBook.json").params().get("status"));
        assertEquals("2001", StubServer.lastRequest("subscribe/postBook.json").params().get("sourceId"));
        assertEquals(200, StubServer.lastRequest("subscribe/postBook.json").code());
        // the page reloads the collection, now subscribed: the bar gives way to the banner's 已订阅
        assertNotNull(shown(page, "已订阅"));
        // TabsTest.shown is checked without waiting, so the free-subscribe bar must already be
        // gone once 已订阅 shows.
        assertNull(TabsTest.shown(page.getWindow().getDecorView(), "免费订阅"));

        // 已订阅 asks before it cancels
        Screens.tap(page.getWindow().getDecorView(), "已订阅");
        // Idles without naming a request, because the tap opens a dialog and sends nothing.
        Screens.idleUntil(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(Screens.waitShown(ask.getWindow().getDecorView(), "是否取消订阅？"));
        // The dialog's confirm button; the request then goes out with status "2".
        Screens.tap(ask.getWindow().getDecorView(), "取消订阅");
        Screens.idleUntil("subscribe/postBook.json");
        assertEquals("2", StubServer.lastRequest("subscribe/postBook.json").params().get("status"));
        assertEquals(200, StubServer.lastRequest("subscribe/postBook.json").code());
        // told of the cancel, the page reloads and offers the subscription again
        assertNotNull(shown(page, "免费订阅"));
    }

    @Test
    public void paidCollectionStartsItsOrderBehindTheParentsLock() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity page = Screens.follow("kada://openbookcollection?collectionId=2002");
        Screens.tap(page.getWindow().getDecorView(), "¥9.9 订阅");
        Screens.idleUntil(null);
        // the children's lock: the grown-up taps the product of the two numbers
        Dialog lock = ShadowDialog.getLatestDialog();
        // The lock shows two numbers in question1 and question3; with 3 and 4 the test taps "12".
        int a = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString());
        int b = Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        Screens.tap(lock.getWindow().getDecorView(), String.valueOf(a * b));
        // The screen the correct answer opened, after the order was created.
        Activity pay = Screens.started();
        assertEquals("2002", StubServer.lastRequest("order/createOrder.json").params().get("collectId"));
        assertEquals(200, StubServer.lastRequest("order/createOrder.json").code());
        // The pay screen is a FragmentHolderActivity told by class name to host BookPayFragment.
        assertEquals(BookPayFragment.class.getName(), pay.getIntent().getStringExtra(FragmentHolderActivity.EXTRA_CLASS_NAME));
        // An order is not a subscription: no subscribe request at all.
        assertNull(StubServer.lastRequest("subscribe/postBook.json"));
    }

    @Test
    public void introductionOpensFromTheBannerWithItsTitleAndPage() throws Exception {
        Activity page = Screens.follow("kada://openbookcollection?collectionId=2001");
        assertNotNull(shown(page, "Animal Friends"));
        // the dimensions it trains (1003, 1002) fill the row's first two dots, the other three show white beside them
        int[] dots = {R.id.circleColorView1, R.id.circleColorView2, R.id.circleColorView3, R.id.circleColorView4, R.id.circleColorView5};
        // Expected colours in dot order: the two trained dimensions' colours, then white for the
        // rest.
        int[] colors = {page.getColor(R.color.color_FFBD54), page.getColor(R.color.color_73ff4a), Color.WHITE, Color.WHITE, Color.WHITE};
        for (int i = 0; i < dots.length; i++) {
            View dot = page.findViewById(dots[i]);
            assertTrue(Screens.reachable(dot));
            // A square bounding box, with the same top as the first dot, keeps the five dots round
            // and in one row.
            assertEquals("a round dot, side by side", dot.getWidth(), dot.getHeight());
            assertEquals(page.findViewById(dots[0]).getTop(), dot.getTop());
            Bitmap drawn = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
            dot.draw(new Canvas(drawn));
            // Samples the dot's centre pixel, e.g. (20, 20) for a 40×40 dot; the hex string in the
            // message shows the expected colour on failure.
            assertEquals(Integer.toHexString(colors[i]), colors[i], drawn.getPixel(dot.getWidth() / 2, dot.getHeight() / 2));
        }
        Screens.tap(page.findViewById(R.id.collectionReadingModelView));
        Activity intro = Screens.started();
        assertTrue(intro instanceof BookCollectionTitleWebViewActivity);
        assertNotNull("the title bar shows the collection's name", shown(intro, "Animal Friends"));
        // The stub server's local host and port, followed by the page path and the collection's
        // id.
        assertEquals("http://127.0.0.1:18765/n/h5-macqueen/collect-intro.html#/book?collectId=2001",
                shadowOf((WebView) intro.findViewById(R.id.contentWebView)).getLastLoadedUrl());
        // its subscribe bar, with no 简介 of its own, subscribes as the page's does and then shows the collection subscribed
        assertNull(TabsTest.shown(intro.getWindow().getDecorView(), "简介"));
        Screens.tap(intro.getWindow().getDecorView(), "免费订阅");
        Screens.idleUntil("subscribe/postBook.json");
        assertEquals("2001", StubServer.lastRequest("subscribe/postBook.json").params().get("sourceId"));
        assertNotNull(shown(intro, "已订阅"));
        assertNull(TabsTest.shown(intro.getWindow().getDecorView(), "免费订阅"));
        // 已订阅 sends no second subscribe
        Screens.tap(intro.getWindow().getDecorView(), "已订阅");
        Screens.idleUntil(null);
        // Still one recorded subscribe: the one from the free-subscribe tap.
        assertEquals(1, StubServer.requests("subscribe/postBook.json").size());
        // back leaves the page
        Screens.tap(intro.findViewById(R.id.rl_title_bar_left));
        // The title bar's left button finishes the intro screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void subscribeBarsIntroductionOpensTheIntroPageAndSubscribesNothing() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity page = Screens.follow("kada://openbookcollection?collectionId=2002");
        Screens.tap(page.getWindow().getDecorView(), "简介");
        Activity intro = Screens.started();
        assertTrue(intro instanceof BookCollectionTitleWebViewActivity);
        // the intro page's bar offers the order alone
        assertNotNull(shown(intro, "¥9.9 订阅"));
        // The intro page's bar lacks the 简介 entry that opened it.
        assertNull(TabsTest.shown(intro.getWindow().getDecorView(), "简介"));
        // Opening the intro sends neither a subscribe nor an order.
        assertNull(StubServer.lastRequest("subscribe/postBook.json"));
        assertNull(StubServer.lastRequest("order/createOrder.json"));
    }
}
