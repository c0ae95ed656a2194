/*
 * Checks the list pages' paging against the stub server by reading back the pagingNumber sent with
 * each list request. One test opens the organisation list in FragmentHolderActivity and expects
 * exactly page 1 and then page 2. The other drags the book home of MainActivity upward and expects
 * page 2 to have been asked for. Both expect the footer's end-of-list text once the pages run out.
 */
package com.caldevio.kada.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.organization.OrgListFragment;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** List pages (DataListFragment2, RecyclerDataListFragment2) fed by a request loader page as their load-more footer asks. */
@RunWith(RobolectricTestRunner.class)
public class DataListPagingTest {

    /**
     * Starts the server and clears its recorded requests, so requests() only returns this test's
     * pages.
     */
    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Forty rounds, each running the main looper 100 ms ahead and then sleeping 30 ms of real
     * time, about four looper seconds and a little over one real second. The sleeps let answers
     * from background threads reach the looper.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void anchorListAsksFirstPageFirstThenTheNextUntilAnEmptyOne() throws Exception {
        // The fragment to show is passed to FragmentHolderActivity by class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
        intent.putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, OrgListFragment.class.getName());
        Activity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        idle();

        // Collects pagingNumber from each request in the order the server received them, so the
        // equality below checks both the order and the count.
        List<String> pages = new ArrayList<>();
        for (StubServer.Received r : StubServer.requests("organization/getOrgList.json")) {
            pages.add(r.params().get("pagingNumber"));
        }
        // no next page before the first one has come; the short first page asks for the next, which is empty
        assertEquals(List.of("1", "2"), pages);
        View root = activity.getWindow().getDecorView();
        assertTrue("an anchor of the data set", TabsTest.shown(root, "Mia Sun") != null);
        assertTrue("the footer tells the list's end", TabsTest.shown(root, "没有更多了") != null);
    }

    /**
     * The book list is found as the shown RecyclerView of the main screen after login.
     */
    @Test
    public void bookHomeDraggedToItsEndTellsThereIsNoMore() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        View root = main.getWindow().getDecorView();
        RecyclerView list = TabsTest.shownList(root);
        // the user drags the book home up, slowly, until its last row is on screen
        for (int drag = 0; drag < 5; drag++) {
            // All events of one drag share the down time t, and each gets its own event time.
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            float y = list.getHeight() - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves, each 60 px higher and 100 ms later, so the finger rises 600 px in one
            // second, slow enough to scroll rather than fling.
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
            }
            // Lifts the finger 100 ms after the last move, at the same 600 px offset.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 600, 0));
            // Each drag is followed by idle rounds, so any page request it triggered is answered
            // before the next drag.
            idle();
        }
        List<String> pages = new ArrayList<>();
        for (StubServer.Received r : StubServer.requests("book/getList.json")) {
            pages.add(r.params().get("pagingNumber"));
        }
        // Only page 2 is required; the book list may ask for more pages than the organisation list
        // does.
        assertTrue("the next page was asked for", pages.contains("2"));
        assertTrue("the footer tells the list's end", TabsTest.shown(root, "没有更多了") != null);
    }
}
