package com.caldevio.kada.module.storyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.ui.adapter.ViewpagerAdapter;
import com.caldevio.kada.main.ui.story.StoryCollectionsTest;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.stubserver.StubServer;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Listening to a story on the story player screen, and the story collection screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayTest {

    private IStoryPlayer player;

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        // each test is a fresh start of the app: the player's manager binds this test's service, not an earlier test's
        Field manager = StoryPlayerManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Opens the story as RedirectHelper opens a story item's link kada://openstory?storyId=, the server's answer held (it
     * answers under its class's lock) until the screen shows; its loading view then tells changedOn the threads it changes on.
     */
    private static StoryPlayerActivity open(long storyId, final List<Thread> changedOn) throws Exception {
        StoryPlayerActivity screen;
        synchronized (StubServer.class) {
            StoryPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), storyId);
            screen = (StoryPlayerActivity) Screens.started();
            Field loading = StoryPlayerActivity.class.getDeclaredField("loadingView");
            loading.setAccessible(true);
            loading.set(screen, new View(screen) {
                @Override
                public void setVisibility(int visibility) {
                    changedOn.add(Thread.currentThread());
                    super.setVisibility(visibility);
                }
            });
        }
        Screens.idleUntil("story2/getList.json");
        assertEquals(String.valueOf(storyId), StubServer.lastRequest("story2/getList.json").params().get("sourceId"));
        return screen;
    }

    @Test
    public void storyOfAPaidCollectionNotBoughtOpensByItsLinkWithNoErrorAndIsNotPlayed() throws Exception {
        // 3005 of the charged collection 4002, no try-listen flag, the collection not bought
        List<Thread> changedOn = new CopyOnWriteArrayList<>();
        StoryPlayerActivity screen = open(3005L, changedOn);
        // the answer came: the loading view goes, on the main thread, and no network error is told
        Screens.until(() -> !changedOn.isEmpty());
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), changedOn);
        assertNull(ShadowToast.getTextOfLatestToast());
        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.idle(20);
        assertNull(StubServer.lastRequest("key/getSecurityKey.json"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void shareTappedBeforeTheStoryCameIsIgnored() throws Exception {
        // story 3001 opened by its link, share tapped while the server's answer is held
        StoryPlayerActivity screen;
        synchronized (StubServer.class) {
            StoryPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 3001L);
            screen = (StoryPlayerActivity) Screens.started();
            Screens.tap(screen.findViewById(R.id.share));
        }
        Screens.idleUntil("story2/getList.json");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void collectionSubscribedAfterAStoryWasHeardUpdatesThePlayersListOnTheMainThreadWithNoToastOfTheAnswer() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // story 3004 heard by its link, paused, back
        StoryPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 3004L);
        StoryPlayerActivity screen = (StoryPlayerActivity) Screens.started();
        Screens.idleUntil("key/getSecurityKey.json");
        Screens.tap(screen.findViewById(R.id.play_control));
        StoryCollectionsTest.waitPlaying(player, 3004L);
        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.until(() -> !player.isPlaying());
        final List<Thread> changedOn = new CopyOnWriteArrayList<>();
        ((RecyclerView) screen.findViewById(R.id.recyclerView_first)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changedOn.add(Thread.currentThread());
            }
        });
        screen.onBackPressed();

        // the free collection 4001 subscribed on its page: the player reloads its story's collection 4002
        NewStoryCollectionActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 4001L);
        Activity collection = Screens.started();
        Screens.waitShown(collection.getWindow().getDecorView(), "Bedtime Songs");
        TabsTest.shownList(collection.getWindow().getDecorView()).scrollBy(0, 2000);
        int reloads = reloadsOf4002();
        Screens.tap(collection.getWindow().getDecorView(), "Rain Drops");
        Screens.idleUntil("subscribe/postStory.json");
        Screens.until(() -> reloadsOf4002() > reloads && !changedOn.isEmpty());
        Screens.idle(10);
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(changedOn));
        assertEquals("the last toast is the subscription's, not the answer", "订阅成功", ShadowToast.getTextOfLatestToast());
    }

    private static int reloadsOf4002() {
        return (int) StubServer.requests("story/getCollectItems.json").stream().filter(r -> "4002".equals(r.params().get("collectId"))).count();
    }

    /** The story at position in the player's list below its controls, once it is laid out. */
    private static View inPlayersList(Activity screen, int position) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_first);
        Screens.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aStoryOfThePlayersListPlaysOnATapAndALockedOneShowsItsLock() throws Exception {
        // the free collection 4001 subscribed, its player on Sleepy Bear: Rain Drops tapped in its list plays
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity screen = StoryCollectionsTest.playerOfSubscribedStory("Sleepy Bear");
        Screens.idleUntil("key/getSecurityKey.json");
        Screens.tap(screen.findViewById(R.id.play_control));
        StoryCollectionsTest.waitPlaying(player, 3002L);
        // each story of the list asks for its own picture, so that the three can be told apart
        String[] covers = {"purple", "orange", "blue"};
        for (int i = 0; i < covers.length; i++) {
            assertEquals(StubServer.baseUrl() + "files/img/" + covers[i] + ".png",
                    inPlayersList(screen, i).findViewById(R.id.cover_container).getTag(R.id.list_item_image_url));
        }
        Screens.tap(inPlayersList(screen, 2).findViewById(R.id.cover_container));
        StoryCollectionsTest.waitPlaying(player, 3003L);
        screen.finish();

        // the paid collection 4002, not bought, its player on its try-listen Tiger: The Green Frog in the list shows its lock
        NewStoryCollectionActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 4002L);
        Activity collection = Screens.started();
        View root = collection.getWindow().getDecorView();
        Screens.waitShown(root, "Jo's Animal Tales");
        // scrolled down a little at a time, until a finger reaches Tiger's row
        for (int i = 0; i < 20 && (TabsTest.shown(root, "Tiger Learns to Count") == null
                || !Screens.reachable(TabsTest.shown(root, "Tiger Learns to Count"))); i++) {
            TabsTest.shownList(root).scrollBy(0, 100);
            Screens.idle(1);
        }
        Screens.tap(TabsTest.shown(root, "Tiger Learns to Count"));
        screen = Screens.started();
        Screens.idleUntil("key/getSecurityKey.json");
        assertTrue("the lock on The Green Frog", Screens.reachable(inPlayersList(screen, 1).findViewById(R.id.alpha_container)));
        assertFalse("none on Tiger", inPlayersList(screen, 0).findViewById(R.id.alpha_container).isShown());
    }

    /** The story of the page the player's pager shows. */
    private static long shownStory(ViewPager pager) {
        return ((ViewpagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getId();
    }

    /**
     * A finger drags the pager slowly from its right to its left and is lifted; the pager is drawn until the player plays
     * story and the pager has come to rest on a page.
     */
    private void swiped(Activity screen, ViewPager pager, long story) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() - 10;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 12f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - pager.getWidth() * 10 / 12f, y, 0));
        Screens.drawnUntil(screen, () -> player.isPlaying() && player.storyId() == story && pageAtRest(pager));
    }

    private static boolean pageAtRest(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag(R.id.listen_book_index))) {
                return pager.getChildAt(i).getLeft() == pager.getScrollX();
            }
        }
        return false;
    }

    @Test
    public void thePagerShowsTheStoryPlayingAfterOpeningNextAndASwipe() throws Exception {
        // the free collection 4001 subscribed (its three stories wrapped in the pager), its player on Sleepy Bear
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity screen = StoryCollectionsTest.playerOfSubscribedStory("Sleepy Bear");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        Screens.idleUntil("key/getSecurityKey.json");
        Screens.tap(screen.findViewById(R.id.play_control));
        StoryCollectionsTest.waitPlaying(player, 3002L);
        assertEquals(3002L, shownStory(pager));
        Screens.tap(screen.findViewById(R.id.next));
        StoryCollectionsTest.waitPlaying(player, 3003L);
        Screens.until(() -> shownStory(pager) == 3003L);
        assertEquals(3003L, shownStory(pager));
        // one story over and over, so that only a swipe changes it; swiped on past the last story: the first plays on its
        // page, and the next swipe goes on to the second
        Screens.tap(screen.findViewById(R.id.play_mode));
        swiped(screen, pager, 3001L);
        assertEquals(3001L, shownStory(pager));
        swiped(screen, pager, 3002L);
        assertEquals(3002L, shownStory(pager));
    }

    @Test
    public void paidCollectionScreenShowsTheCollectionAsTheServerSendsIt() throws Exception {
        // as RedirectHelper opens kada://openstorycollection?collectionId=4002
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewStoryCollectionActivity.start(home, 4002L);
        Activity screen = Screens.started();
        Screens.waitShown(screen.getWindow().getDecorView(), "Jo's Animal Tales");
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        // its name and episode count (the detail carries subscribed as 0/1, as the subscribe presenter reads it)
        assertTrue(shown, shown.contains("Jo's Animal Tales"));
        assertTrue(shown, shown.contains("3集"));
    }
}
