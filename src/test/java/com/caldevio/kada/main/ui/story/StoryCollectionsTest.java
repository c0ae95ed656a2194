package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.CoinWalletTest;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.db.main.entities.Tracking;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.storyplayer.IStoryPlayer;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;
import com.caldevio.kada.module.order.OrderPayDialogActivity;
import com.caldevio.kada.module.order.model.PrePayOrderInfo;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Story collections as the story tab opens them: the paid list, a paid and a free collection. */
@RunWith(RobolectricTestRunner.class)
public class StoryCollectionsTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        for (Object shown : com.caldevio.core.helper.ActivityHelper.getActivities().toArray()) {
            // the screens of this test are not left for the next one's taps
            ((Activity) shown).finish();
        }
        StubServer.stop();
    }

    /** Taps the text and starts the screen it opened. */
    static Activity open(Activity on, String text) throws Exception {
        Screens.tap(on.getWindow().getDecorView(), text);
        return Screens.started();
    }

    /** Runs the looper until the shown row of story on the collection page has its play mark, not the lock (the page's answer has come). */
    static void waitPlayable(Activity collection, String story) throws Exception {
        Screens.until(() -> playable(TabsTest.shown(collection.getWindow().getDecorView(), story)));
        assertTrue(story + " can be played", playable(TabsTest.shown(collection.getWindow().getDecorView(), story)));
    }

    private static boolean playable(View row) {
        while (row != null && row.findViewById(R.id.iv_item_play_state) == null) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row != null && shadowOf(((ImageView) row.findViewById(R.id.iv_item_play_state)).getDrawable()).getCreatedFromResId()
                == R.drawable.icon_story_item_play_state_play;
    }

    /** Runs the looper until the player plays the story. */
    public static void waitPlaying(IStoryPlayer player, long storyId) throws Exception {
        Screens.until(() -> player.isPlaying() && player.storyId() == storyId);
        assertTrue(player.isPlaying());
        assertEquals(storyId, player.storyId());
    }

    /** Swipes up the page that holds view, to its end, as a user scrolls down to it. */
    static void swipedUp(View view) {
        for (; view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof ScrollView) {
                ((ScrollView) view.getParent()).scrollBy(0, 2000);
            }
        }
    }

    /** The main screen's story tab, its page of all stories. */
    static Activity storyTab() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idle(10);
        Screens.tap(main.findViewById(R.id.listen_icon));
        Screens.idleUntil("conf/getStoryList.json");
        Screens.tap(main.findViewById(R.id.tab_btn_download));
        slid(main);
        return main;
    }

    /** Runs the looper, drawing the screen's frames as a device does, until the story page's pager has slid to its tab. */
    static void slid(Activity main) throws Exception {
        ViewPager pager = (ViewPager) ((View) main.findViewById(R.id.tab_btn_download).getParent()).findViewById(R.id.viewpager);
        Screens.drawnUntil(main, () -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
        Screens.idle(5);
    }

    /** The free collection 4001's page (as its link opens it), subscribed by a tap on story, and the player a second tap on it opens. */
    public static Activity playerOfSubscribedStory(String story) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewStoryCollectionActivity.start(home, 4001L);
        Activity collection = Screens.started();
        Screens.waitShown(collection.getWindow().getDecorView(), "Bedtime Songs");
        TabsTest.shownList(collection.getWindow().getDecorView()).scrollBy(0, 2000);
        Screens.tap(collection.getWindow().getDecorView(), story);
        Screens.idleUntil("subscribe/postStory.json");
        waitPlayable(collection, story);
        Screens.tap(collection.getWindow().getDecorView(), story);
        return Screens.started();
    }

    @Test
    public void paidListListsThePaidCollectionWithItsPriceAndItsLockedStoryStartsAnOrderThatOncePaidMarksItSubscribed() throws Exception {
        Activity main = storyTab();
        assertEquals("the title row's icon", StubServer.baseUrl() + "files/img/purple.png",
                TabsTest.titleIcon(main.getWindow().getDecorView(), "Listen tonight"));
        Activity list = open(main, "Listen tonight");
        Screens.idleUntil("story2/getCollectList.json");
        assertEquals("32", StubServer.lastRequest("story2/getCollectList.json").params().get("extFlag"));
        View root = list.getWindow().getDecorView();
        assertNotNull("its price in yuan", Screens.waitShown(root, "6元"));
        assertNull("the free collection is not listed", TabsTest.shown(root, "Bedtime Songs"));
        assertNull("not bought: not marked subscribed", TabsTest.shown(root, "已订阅"));

        Screens.tap(list.getWindow().getDecorView(), "Jo's Animal Tales");
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // its page is scrolled down at once, while its answer arrives
        Activity collection = Robolectric.buildActivity(FragmentHolderActivity.class, page).setup().get();
        View story = CoinWalletTest.scrolledTo(collection.getWindow().getDecorView(), "The Green Frog");
        assertEquals("4002", StubServer.lastRequest("story/getCollectItems.json").params().get("collectId"));
        // a story that needs the collection bought: the parents' lock, then the order
        Screens.tap(story);
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.question1) == null); i++) {
            Screens.idle(1);
        }
        Dialog lock = ShadowDialog.getLatestDialog();
        assertNotNull("the parents' lock", lock);
        int answer = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString())
                * Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        Screens.tap(lock.getWindow().getDecorView(), String.valueOf(answer));
        Screens.idleUntil("order/prePayOrder.json");
        StubServer.Received order = StubServer.lastRequest("order/prePayOrder.json");
        assertEquals(200, order.code());
        assertEquals("4002", order.params().get("collectId"));
        assertEquals("2", order.params().get("type"));
        // the order is paid on the pay screen, scrolled down to its pay buttons (billing stand-ins leave it unpaid)
        Activity pay = Screens.started();
        assertEquals(OrderPayDialogActivity.class, pay.getClass());
        assertNull("no free subscription is tried", StubServer.lastRequest("subscribe/postStory.json"));
        String orderId = ((PrePayOrderInfo) pay.getIntent().getSerializableExtra("KEY_PRE_PAY_ORDER_INFO")).getOrderId();
        swipedUp(TabsTest.shown(pay.getWindow().getDecorView(), "微信支付"));
        Screens.tap(pay.getWindow().getDecorView(), "微信支付");
        Screens.idleUntil("order/continuePay.json");
        StubServer.Received paid = StubServer.lastRequest("order/continuePay.json");
        assertEquals(orderId, paid.params().get("orderId"));
        assertEquals("2", paid.params().get("channel"));
        assertEquals(200, paid.code());
        assertEquals("WeChat is not installed: the order stays unpaid", RuntimeEnvironment.getApplication().getString(R.string.uninstall_wx),
                ShadowToast.getTextOfLatestToast());

        // once the order is paid (as the test alone may), the paid list marks the collection subscribed
        StubServer.markOrderPaid(orderId);
        pay.finish();
        collection.finish();
        list.finish();
        list = open(main, "Listen tonight");
        assertNotNull(Screens.waitShown(list.getWindow().getDecorView(), "已订阅"));
    }

    @Test
    public void storyTabBadgesOnlyThePaidCollectionAndTheFreeOneSubscribedFromItsPagePlaysItsStoriesInTurn() throws Exception {
        IStoryPlayer player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        BookReadingTest.playableSounds();
        Activity main = storyTab();
        // the cells of the story tab: the pay badge on the paid collection only
        View paid = (View) Screens.waitShown(main.getWindow().getDecorView(), "Jo's Animal Tales").getParent();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.charge).getVisibility());
        View free = (View) TabsTest.shown(main.getWindow().getDecorView(), "Bedtime Songs").getParent();
        assertEquals(View.GONE, free.findViewById(R.id.charge).getVisibility());
        Activity collection = open(main, "Bedtime Songs");
        Screens.waitShown(collection.getWindow().getDecorView(), "Bedtime Songs");
        // its header's cover and blurred banner ask for the collection's square picture
        View header = collection.getWindow().getDecorView();
        assertEquals(StubServer.baseUrl() + "files/img/purple.png",
                header.findViewById(R.id.iv_collect_cover).getTag(R.id.story_detail_list_cover_image_url));
        assertEquals(StubServer.baseUrl() + "files/img/purple.png",
                header.findViewById(R.id.iv_collect_blur_banner).getTag(R.id.story_detail_list_banner_image_url));
        // the cover stands inside the blurred banner; not limit-free: no countdown
        Rect banner = new Rect();
        Rect cover = new Rect();
        assertTrue(header.findViewById(R.id.iv_collect_blur_banner).getGlobalVisibleRect(banner));
        assertTrue(header.findViewById(R.id.iv_collect_cover).getGlobalVisibleRect(cover));
        assertTrue(banner + " holds " + cover, banner.contains(cover));
        assertFalse(header.findViewById(R.id.cvLimitFree).isShown());
        TabsTest.shownList(collection.getWindow().getDecorView()).scrollBy(0, 2000);
        // a story's row asks for the story's own picture
        assertEquals(StubServer.baseUrl() + "files/img/blue.png",
                ((View) Screens.waitShown(collection.getWindow().getDecorView(), "Rain Drops").getParent())
                        .findViewById(R.id.iv_item_cover).getTag(R.id.book_list_item_image_url));
        Screens.tap(collection.getWindow().getDecorView(), "Rain Drops");
        Screens.idleUntil("subscribe/postStory.json");
        StubServer.Received sent = StubServer.lastRequest("subscribe/postStory.json");
        assertEquals("4001", sent.params().get("sourceId"));
        assertEquals(200, sent.code());
        assertNull(StubServer.lastRequest("order/createOrder.json"));

        // subscribed: a story of its page plays, its sound asked for with the collection's right to it
        waitPlayable(collection, "Sleepy Bear");
        Screens.tap(collection.getWindow().getDecorView(), "Sleepy Bear");
        Activity screen = Screens.started();
        Screens.idleUntil("key/getSecurityKey.json");
        StubServer.Received key = StubServer.lastRequest("key/getSecurityKey.json");
        assertEquals("SI=3002;ST=2;SV=1;SC=4001", key.params().get("params"));
        assertEquals(200, key.code());
        Screens.tap(screen.findViewById(R.id.play_control));
        waitPlaying(player, 3002L);
        // next goes on to the story after it
        Screens.tap(screen.findViewById(R.id.next));
        Screens.idleUntil("model/startStory.json");
        assertEquals("3003", StubServer.lastRequest("model/startStory.json").params().get("storyId"));
        waitPlaying(player, 3003L);
    }

    /** Whether the app kept or sent the user habit name with content (kept on the phone, sent in batches). */
    static boolean tracked(String name, String content) {
        String habit = "\"name\":\"" + name + "\",\"content\":\"" + content + "\"";
        for (StubServer.Received sent : StubServer.requests("habit/commitUserHabit.json")) {
            if (String.valueOf(sent.params().get("habits")).contains(habit)) {
                return true;
            }
        }
        for (Tracking kept : DatabaseManager.getInstance().trackingDB().query(4, -1)) {
            if (kept.getData().contains(habit)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storyTabShownAgainCountsAViewOfThePageItWasLeftOn() throws Exception {
        Activity main = storyTab();
        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idle(5);
        Screens.tap(main.findViewById(R.id.listen_icon));
        Screens.until(() -> tracked("story_home_view", "2"));
        assertTrue("a view of the all stories page", tracked("story_home_view", "2"));
    }

    @Test
    public void storyTabSpeaksItsTipWhenItsAllStoriesPageIsFirstOpened() throws Exception {
        final List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                asked.add(source);
                return new ShadowMediaPlayer.MediaInfo(2000, 50);
            }
        });
        // a first start: the story tab has its red dot and its guide
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idle(10);
        Screens.tap(main.findViewById(R.id.listen_icon));
        Screens.idle(20);
        Dialog guide = ShadowDialog.getLatestDialog();
        Screens.tap(guide.findViewById(R.id.touch_outside));
        Screens.tap(guide.findViewById(R.id.touch_outside));
        Screens.idle(5);
        Screens.tap(main.findViewById(R.id.tab_btn_download));
        slid(main);
        Application app = RuntimeEnvironment.getApplication();
        // the code plays its tip by the number 2131230735
        Uri tip = Uri.parse("android.resource://" + app.getPackageName() + "/2131230735");
        assertTrue(asked.contains(DataSource.toDataSource(app, tip)));
        assertEquals(app.getPackageName() + ":raw/play_tab_tip", app.getResources().getResourceName(2131230735));
    }
}
