package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.ui.book.BookCollectionTitleWebViewActivity;
import com.caldevio.kada.main.ui.book.BookPayFragment;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A book collection's page, opened from the book home's collection grid. */
@RunWith(RobolectricTestRunner.class)
public class BookCollectionPageTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The main screen, then the link a banner or row of the data set carries, as the app follows it. */
    public static Activity open(String link) throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil("conf/getBookList.json");
        RedirectHelper.redirect(link);
        return started();
    }

    public static Activity started() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        BookReadingTest.idle(2);
        return screen;
    }

    private static View subscribeBar(Activity page) {
        View bar = page.findViewById(R.id.subscribeLayout);
        return bar != null && bar.isShown() ? bar : null;
    }

    @Test
    public void freeCollectionIsSubscribedFromItsPage() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity page = open("kada://openbookcollection?collectionId=2001");
        Screens.idleUntil("book2/getCollectItems.json");
        assertEquals("2001", StubServer.lastRequest("book2/getCollectItems.json").params().get("collectId"));
        assertNotNull(TabsTest.shown(page.getWindow().getDecorView(), "Animal Friends"));

        subscribeBar(page).performClick();
        Screens.idleUntil("subscribe/postBook.json");
        assertEquals("1", StubServer.lastRequest("subscribe/postBook.json").params().get("status"));
        assertEquals("2001", StubServer.lastRequest("subscribe/postBook.json").params().get("sourceId"));
        assertEquals(200, StubServer.lastRequest("subscribe/postBook.json").code());
        // the page reloads the collection, now subscribed: the bar gives way to the banner's subscribed button
        for (int i = 0; i < 20 && subscribeBar(page) != null; i++) {
            BookReadingTest.idle(1);
        }
        assertNull(subscribeBar(page));
        assertTrue(page.findViewById(R.id.subscribed_ll).isShown());
    }

    @Test
    public void paidCollectionStartsItsOrderBehindTheParentsLock() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity page = open("kada://openbookcollection?collectionId=2002");
        Screens.idleUntil("book2/getCollectItems.json");
        subscribeBar(page).performClick();
        BookReadingTest.idle(1);
        // the children's lock: the grown-up taps the product of the two numbers
        Dialog lock = ShadowDialog.getLatestDialog();
        int a = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString());
        int b = Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        TabsTest.shown(lock.getWindow().getDecorView(), String.valueOf(a * b)).performClick();
        Screens.idleUntil("order/createOrder.json");
        assertEquals("2002", StubServer.lastRequest("order/createOrder.json").params().get("collectId"));
        assertEquals(200, StubServer.lastRequest("order/createOrder.json").code());
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookPayFragment.class.getName(), pay.getStringExtra(FragmentHolderActivity.EXTRA_CLASS_NAME));
        assertNull(StubServer.lastRequest("subscribe/postBook.json"));
    }

    @Test
    public void introductionOpensFromTheBannerWithItsTitleAndPage() throws Exception {
        Activity page = open("kada://openbookcollection?collectionId=2001");
        Screens.idleUntil("book2/getCollectItems.json");
        page.findViewById(R.id.collectionReadingModelView).performClick();
        BookReadingTest.idle(1);
        Activity intro = started();
        assertTrue(intro instanceof BookCollectionTitleWebViewActivity);
        assertNotNull("the title bar shows the collection's name", TabsTest.shown(intro.getWindow().getDecorView(), "Animal Friends"));
        assertEquals("http://127.0.0.1:18765/n/h5-macqueen/collect-intro.html#/book?collectId=2001",
                shadowOf((WebView) intro.findViewById(R.id.contentWebView)).getLastLoadedUrl());
        // its subscribe bar subscribes as the page's does
        intro.findViewById(R.id.subscribeLayout).performClick();
        Screens.idleUntil("subscribe/postBook.json");
        assertEquals("2001", StubServer.lastRequest("subscribe/postBook.json").params().get("sourceId"));
        // back leaves the page
        intro.findViewById(R.id.rl_title_bar_left).performClick();
        assertTrue(intro.isFinishing());
    }
}
