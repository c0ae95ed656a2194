/*
 * Tests the medal features for the registered user 13800000001, who is logged in before each test.
 * The @Before method pauses the Choreographer so that frame callbacks, and with them animations,
 * only run when a test idles. It also clears the started activities the login left behind, so that
 * Screens.started sees only a test's own starts. exploreHead opens the user tab of a new
 * MainActivity and finds the head that holds both the coin count and "more". The UI tests use it
 * for the gained-medal dialog and the medal wall. The other tests cover the medal list popup, a
 * MedalServiceImpl count rule checked against stored reading stats, and how UserTrack batches its
 * commits around a token expiry.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.medal.MedalCondition;
import com.caldevio.core.medal.MedalServiceImpl;
import com.caldevio.kada.db.main.entities.ReadingStat;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.MedalGainedDialogActivity;
import com.caldevio.kada.medal.MedalDialog;
import com.caldevio.kada.medal.MedalListFragment;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.medal.MedalActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The medal wall from the explore tab and the medal list, for the data set's registered user. */
@RunWith(RobolectricTestRunner.class)
public class MedalTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Paused frames make wing and star rotations move only when a test idles, so the values
        // read before and after an idle can be compared.
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // Clearing here keeps a start left over from login from being taken for the activity a
        // test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The user tab's explore head with its "more", beside the user's coins (it comes with the explore list's answers). */
    private static View exploreHead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        // Tapping the avatar switches the main screen to the user tab, and that tab's answers
        // bring in the explore list and the coin view.
        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idleUntil("conf/getDiscoveryList.json");
        Screens.until(() -> main.findViewById(R.id.tv_coin) != null);
        View head = main.findViewById(R.id.tv_coin);
        // The loop climbs from the coin text to the first ancestor that also contains R.id.more,
        // so cover1 and more are then looked up inside that head only.
        while (head.findViewById(R.id.more) == null) {
            head = (View) head.getParent();
        }
        return head;
    }

    @Test
    public void medalWallFromExploreLoadsItsMedals() throws Exception {
        View head = exploreHead();
        // a gained medal of the head opens its dialog: its name and 分享 show in the window, and a tap on it closes it
        Screens.tap(head.findViewById(R.id.cover1));
        Activity gained = Screens.started();
        assertEquals(MedalGainedDialogActivity.class, gained.getClass());
        // waitShown finds the text once it is laid out, and reachable then requires it to be
        // visible within the dialog's window.
        assertTrue("its name shows in the window", Screens.reachable(Screens.waitShown(gained.getWindow().getDecorView(), "Coin starter")));
        assertTrue("分享 shows in the window", Screens.reachable(Screens.waitShown(gained.getWindow().getDecorView(), "分享")));
        Screens.tap(gained.findViewById(R.id.layout_medal_gain));
        assertTrue("the dialog closed", gained.isFinishing());
        Screens.tap(head.findViewById(R.id.more));
        Activity wall = Screens.started();
        assertEquals(MedalActivity.class, wall.getClass());
        Screens.idleUntil("medal/getMedalListByCategoryIdList.json");
        StubServer.Received medals = StubServer.lastRequest("medal/getMedalListByCategoryIdList.json");
        // The wall asks for all of its categories (1, 2 and 7) in a single request.
        assertEquals("[1,2,7]", medals.params().get("categoryIds"));
        assertEquals(200, medals.code());
        String loading = wall.getString(R.string.fr_loading);
        // the wall shows its medals or an error once the answer has come
        Screens.until(() -> TabsTest.shown(wall.getWindow().getDecorView(), loading) == null);
        assertNull("no load error", TabsTest.shown(wall.getWindow().getDecorView(), "加载失败，点击重试"));
    }

    @Test
    public void gainedMedalDialogClosedDuringItsEntranceLeavesNoWingsFlapping() throws Exception {
        View head = exploreHead();
        Screens.tap(head.findViewById(R.id.cover1));
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The dialog activity is built from its start intent, because Robolectric does not create
        // started activities on its own.
        ActivityController<MedalGainedDialogActivity> gained = Robolectric.buildActivity(MedalGainedDialogActivity.class, intent).setup();
        // half a second in, the wings are still coming in; the user taps the dialog away
        Screens.idle(5);
        Screens.tap(gained.get().findViewById(R.id.layout_medal_gain));
        assertTrue("the dialog closed", gained.get().isFinishing());
        // The activity is taken through to destroy, and the rotation is read afterwards; an equal
        // value after more idling (zero tolerance) shows that no animation is still updating the
        // wing.
        gained.pause().stop().destroy();
        ImageView wing = (ImageView) gained.get().findViewById(R.id.iv_left);
        float rotation = wing.getRotation();
        Screens.idle(5);
        assertEquals("the closed dialog's wings stay still", rotation, wing.getRotation(), 0f);
    }

    @Test
    public void aBookReadOnceDoesNotMeetTheRuleOfOneBookReadTwice() {
        MedalServiceImpl medals = new MedalServiceImpl();
        MedalCondition twice = new MedalCondition("{\"type\":\"count\",\"factors\":\"days=-1;count=2;bookCount=1\"}");
        DatabaseManager.getInstance().readingStatDB().refresh(new ReadingStat(null, 7, 1, 30, false, true));
        // The two stats differ only in the third argument, 1 and then 2, which the test treats as
        // the book's read count. grantMedal returns 0 while the count=2 rule fails and returns the
        // passed 3 once it holds.
        assertEquals(0, medals.grantMedal(twice, 3));
        DatabaseManager.getInstance().readingStatDB().refresh(new ReadingStat(null, 7, 2, 30, false, true));
        assertEquals(3, medals.grantMedal(twice, 3));
    }

    @Test
    public void countsSentWhileTheTokenExpiresAreSentOnceAndThoseAfterThemNext() throws Exception {
        UserTrack track = (UserTrack) ServiceProxyFactory.getProxy().getService("user_track");
        UserTrack.track(UserTrack.fmh, 5);
        // triggerCommit sends the 5 counted so far as the first commit batch.
        track.triggerCommit();
        // while the batch is on its way, 1 is counted, the token expires and 2 more are counted
        UserTrack.track(UserTrack.fmh, 1);
        EventCenter.fireEvent(new TokenExpiredEvent());
        UserTrack.track(UserTrack.fmh, 2);
        // the batch's answer comes, then the next batch is sent
        Screens.until(track::isNeedCommit);
        track.triggerCommit();
        Screens.until(() -> StubServer.requests("medal/commit.json").size() == 2);
        assertEquals("5", StubServer.requests("medal/commit.json").get(0).params().get("fmh"));
        // The 1 and 2 counted during the first batch are sent together as 3 in the next batch.
        // They are not lost to the token expiry, and the 5 is not sent again.
        assertEquals("the counts after the batch", "3", StubServer.requests("medal/commit.json").get(1).params().get("fmh"));
    }

    @Test
    public void medalListShowsARowForEachMedal() throws Exception {
        Activity list = CoinWalletTest.page(MedalListFragment.class);
        Screens.idleUntil(null);
        RecyclerView rows = TabsTest.shownList(list.getWindow().getDecorView());
        // the rows come with the list's answer
        Screens.until(() -> rows.getChildCount() >= 5);
        // The adapter holds 5 items and 5 child views are bound, so all rows are bound at once.
        assertEquals("the data set's 5 medals", 5, rows.getAdapter().getItemCount());
        assertEquals(5, rows.getChildCount());
        // a medal's popup, closed by a tap on the medal
        Screens.tap(rows.getChildAt(0).findViewById(R.id.cover));
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof MedalDialog);
        Dialog medal = ShadowDialog.getLatestDialog();
        assertTrue(medal instanceof MedalDialog && medal.isShowing());
        // the finger lands on the medal, in the middle of its scene
        View logo = medal.findViewById(R.id.iv_logo);
        int[] at = new int[2];
        logo.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, at the logo's centre in window coordinates, and that alone
        // must close the popup.
        medal.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                at[0] + logo.getWidth() / 2f, at[1] + logo.getHeight() / 2f, 0));
        assertFalse("the popup closed", medal.isShowing());
    }
}
