package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.order.OrderPayDialogActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Story collections as the story tab opens them: the paid list, a paid and a free collection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Waits for the request to path, then a little more. */
    static void idleUntil(String path) throws Exception {
        for (int i = 0; i < 60 && StubServer.lastRequest(path) == null; i++) {
            idle(1);
        }
        idle(10);
    }

    /** Taps the shown text where a finger would: the nearest view holding it that takes clicks. */
    static void tap(View root, String text) throws Exception {
        View view = TabsTest.shown(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        view.performClick();
        idle(10);
    }

    /** Taps the text and starts the screen it opened. */
    static Activity open(Activity on, String text) throws Exception {
        tap(on.getWindow().getDecorView(), text);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opened from " + text, next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        idle(10);
        return screen;
    }

    /** The main screen's story tab, its page of all stories. */
    static Activity storyTab() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle(10);
        main.findViewById(R.id.listen_icon).performClick();
        idle(20);
        main.findViewById(R.id.tab_btn_download).performClick();
        idleUntil("conf/getStoryList.json");
        return main;
    }

    @Test
    public void paidListListsThePaidCollectionWithItsPriceAndItsLockedStoryStartsAnUnpaidOrder() throws Exception {
        Activity list = open(storyTab(), "Listen tonight");
        idleUntil("story2/getCollectList.json");
        assertEquals("32", StubServer.lastRequest("story2/getCollectList.json").params().get("extFlag"));
        View root = list.getWindow().getDecorView();
        assertNotNull("its price in yuan", TabsTest.shown(root, "6元"));
        assertNull("the free collection is not listed", TabsTest.shown(root, "Bedtime Songs"));

        Activity collection = open(list, "Jo's Animal Tales");
        idleUntil("story/getCollectItems.json");
        assertEquals("4002", StubServer.lastRequest("story/getCollectItems.json").params().get("collectId"));
        // a story that needs the collection bought: the parents' lock, then the order
        TabsTest.shownList(collection.getWindow().getDecorView()).scrollBy(0, 2000);
        idle(5);
        tap(collection.getWindow().getDecorView(), "The Green Frog");
        Dialog lock = ShadowDialog.getLatestDialog();
        assertNotNull("the parents' lock", lock);
        int answer = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString())
                * Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        tap(lock.getWindow().getDecorView(), String.valueOf(answer));
        idleUntil("order/prePayOrder.json");
        StubServer.Received order = StubServer.lastRequest("order/prePayOrder.json");
        assertEquals(200, order.code());
        assertEquals("4002", order.params().get("collectId"));
        assertEquals("2", order.params().get("type"));
        // the order is paid on the pay screen (billing stand-ins leave it unpaid)
        assertEquals(OrderPayDialogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull("no free subscription is tried", StubServer.lastRequest("subscribe/postStory.json"));
    }

    @Test
    public void storyTabBadgesOnlyThePaidCollectionAndTheFreeOnesLockedStorySubscribesToIt() throws Exception {
        Activity main = storyTab();
        // the cells of the story tab: the pay badge on the paid collection only
        View paid = (View) TabsTest.shown(main.getWindow().getDecorView(), "Jo's Animal Tales").getParent();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.charge).getVisibility());
        View free = (View) TabsTest.shown(main.getWindow().getDecorView(), "Bedtime Songs").getParent();
        assertEquals(View.GONE, free.findViewById(R.id.charge).getVisibility());
        Activity collection = open(main, "Bedtime Songs");
        idleUntil("story/getCollectItems.json");
        TabsTest.shownList(collection.getWindow().getDecorView()).scrollBy(0, 2000);
        idle(5);
        tap(collection.getWindow().getDecorView(), "Rain Drops");
        idleUntil("subscribe/postStory.json");
        StubServer.Received sent = StubServer.lastRequest("subscribe/postStory.json");
        assertEquals("4001", sent.params().get("sourceId"));
        assertEquals(200, sent.code());
        assertNull(StubServer.lastRequest("order/createOrder.json"));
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
        idle(10);
        main.findViewById(R.id.listen_icon).performClick();
        idle(20);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.touch_outside).performClick();
        guide.findViewById(R.id.touch_outside).performClick();
        idle(5);
        main.findViewById(R.id.tab_btn_download).performClick();
        idle(5);
        Application app = RuntimeEnvironment.getApplication();
        // the code plays its tip by the number 2131230735
        Uri tip = Uri.parse("android.resource://" + app.getPackageName() + "/2131230735");
        assertTrue(asked.contains(DataSource.toDataSource(app, tip)));
        assertEquals(app.getPackageName() + ":raw/play_tab_tip", app.getResources().getResourceName(2131230735));
    }
}
