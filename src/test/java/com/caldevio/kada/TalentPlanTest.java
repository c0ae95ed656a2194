package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.CoinDialogActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanIntroduceActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanRewardActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.stubserver.StubServer;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.ui.book.TalentPlanPayFragment;
import com.caldevio.kada.store.model.VirtualOrderListInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The talent plan: the week's content from explore's tile, a plan test answered and its reward box opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalentPlanTest {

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
        StubServer.stop();
    }

    /** Taps as a finger does (the nearest clickable view takes it) and lets the tap's animation run, frame by frame. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }


    /** Runs the app's time on until the server got a request for path. */
    static void waitFor(String path) throws Exception {
        for (int i = 0; i < 300 && StubServer.lastRequest(path) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        Screens.idleUntil(path);
    }

    @Test
    public void exploreTileShowsTheWeeksContent() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View root = main.getWindow().getDecorView();
        Screens.idleUntil(null);
        main.findViewById(R.id.avatar).performClick();
        Screens.idleUntil("conf/getDiscoveryList.json");
        TabsTest.shownList(root).scrollBy(0, 2000);
        Screens.idleUntil(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(TabsTest.shown(root, "Talent plan"));

        Activity plan = Screens.started();
        assertTrue(plan instanceof TalentPlanContentActivity);
        Screens.idleUntil("plan/showBookList.json");
        View shown = plan.getWindow().getDecorView();
        assertNotNull("the plan's subscribers", TabsTest.shown(shown, "321人已开通"));
        assertNotNull("the week's theme", TabsTest.shown(shown, "Animals"));
        assertNotNull("the week's words", TabsTest.shown(shown, "Meet the animals"));
    }

    @Test
    public void planTestIsAnsweredAndItsRewardBoxGivesCoins() throws Exception {
        BookReadingTest.playableSounds();
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the plan book's last page opens its test
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentPlanTestActivity.class);
        intent.putExtra("deliverInfo", new TalentPlanPlaybackDeliverInfo(1, 1001, "Little Red Hen", 1, "", "", "", 0, false, false));
        Activity test = Robolectric.buildActivity(TalentPlanTestActivity.class, intent).setup().get();
        Screens.idleUntil("book2/getQuestionsDetail2.json");
        View root = test.getWindow().getDecorView();
        assertNotNull(TabsTest.shown(root, "What colour is the hen?"));

        tap(test.findViewById(R.id.iv_cover_choice)); // red, the first option
        tap(TabsTest.shown(root, "确定"));
        waitFor("user/commitQuestionAnswer.json");
        assertTrue(StubServer.lastRequest("user/commitQuestionAnswer.json").params().get("questionAnswer").contains("\"answer\":\"0\""));

        Activity reward = Screens.started();
        assertTrue(reward instanceof TalentPlanRewardActivity);
        Screens.idleUntil(null);
        assertNotNull(TabsTest.shown(reward.getWindow().getDecorView(), "本期主题：Animals"));
        tap(((ViewGroup) reward.findViewById(R.id.ll_reward_box_list_layout)).getChildAt(0));
        for (int i = 0; i < 100 && StubServer.requests("user/commitQuestionAnswer.json").size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        Screens.idleUntil(null);
        assertTrue(StubServer.lastRequest("user/commitQuestionAnswer.json").params().get("questionAnswer").contains("\"boxStatus\":1"));
        Intent coins = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoinDialogActivity.class.getName(), coins.getComponent().getClassName());
        assertEquals("2", coins.getStringExtra("INTENT_KEY_COIN"));
    }

    @Test
    public void unpaidPlanOrderIsPaidOnFromTheOrderList() throws Exception {
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil(null);
        // the plan ordered by this user and left unpaid, as the order list reads it
        String cookie = StubServer.USER_COOKIE + "=" + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE);
        read("order/createOrder.json?type=4&collectId=700001", cookie);
        String list = read("order/showList.json?type=4", cookie);
        VirtualOrderListInfo.OrderItemInfo row = new Gson().fromJson(
                new JsonParser().parse(list).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("orderList").get(0),
                VirtualOrderListInfo.OrderItemInfo.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the order row's "continue paying" opens the plan's pay page
        ActivityNavigator.startFragmentInActivity(TalentPlanPayFragment.class, row, true);
        Activity pay = Screens.started();
        Screens.idleUntil("plan/showPlanCollect.json");
        assertNotNull("the plan's price", TabsTest.shown(pay.getWindow().getDecorView(), "99元"));
        tap(pay.findViewById(R.id.ll_zfb));
        Screens.idleUntil("plan/continuePay.json");
        StubServer.Received sent = StubServer.lastRequest("plan/continuePay.json");
        assertEquals(200, sent.code());
        assertEquals(String.valueOf(row.getId()), sent.params().get("orderId"));
        assertEquals("1", sent.params().get("channel"));
        // the pay SDK pays nothing here: the order stays unpaid
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
        assertTrue(read("order/showList.json?type=4", cookie).contains("\"status\":0"));
    }

    @Test
    public void planIntroductionOfflineShowsTheErrorAndLoadsOnItsTap() throws Exception {
        TalentPlanCollectInfo plan = new Gson().fromJson("{\"collectId\": 700001, \"detailUrl\": \"" + StubServer.baseUrl() + "files/plan.html\"}",
                TalentPlanCollectInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentPlanIntroduceActivity.class);
        intent.putExtra("INTENT_KEY_TALENTPLAN_COLLECT_INFO", plan);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity intro = Robolectric.buildActivity(TalentPlanIntroduceActivity.class, intent).setup().get();
        View error = intro.findViewById(R.id.errorTextView);
        assertTrue(error.isShown());
        assertEquals("网络不给力，请检查网络设置", ((TextView) error).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        error.performClick();
        assertFalse(error.isShown());
        assertEquals(plan.getDetailUrl(), shadowOf((WebView) intro.findViewById(R.id.contentWebView)).getLastLoadedUrl());
    }

    private static String read(String path, String cookie) throws Exception {
        URLConnection c = new URL(StubServer.baseUrl() + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
