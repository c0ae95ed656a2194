package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.playback.PlaybackServiceMediaPlayer;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.ui.dialog.CoinDialogActivity;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanIntroduceActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanRewardActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanSetBabyDateActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanTestActivity;
import com.caldevio.kada.module.talentplan.playback.MasterUnscrambleActivity;
import com.caldevio.kada.module.talentplan.playback.viewholder.PageViewHolder;
import com.caldevio.core.model.BookDetailInfo;
import se.emilsjolander.flipview.FlipView;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanPlaybackDeliverInfo;
import com.caldevio.stubserver.StubServer;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.ui.book.TalentPlanPayFragment;
import com.caldevio.kada.store.model.VirtualOrderListInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent plan: the week's content from explore's tile and a week picked on its strip, a plan book from its cover and a page whose image failed bound again, the date screen after buying and its back, a plan test answered and its reward box opened. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void exploreTileShowsTheWeeksContent() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View root = main.getWindow().getDecorView();
        Screens.tap(shownWithRoom(root, R.id.avatar));
        // explore's tiles, once they have come, scrolled down until a finger reaches the plan's
        for (int i = 0; i < 200 && withRoom(root, showing("Talent plan")) == null; i++) {
            if (TabsTest.shownList(root) != null) {
                TabsTest.shownList(root).scrollBy(0, 300);
            }
            Screens.idle(1);
        }
        Screens.tap(shownWithRoom(root, showing("Talent plan")));

        Activity plan = Screens.started();
        assertTrue(plan instanceof TalentPlanContentActivity);
        View shown = plan.getWindow().getDecorView();
        assertNotNull("the plan's subscribers", Screens.waitShown(shown, "321人已开通"));
        assertNotNull("the week's theme", Screens.waitShown(shown, "Animals"));
        assertNotNull("the week's words", Screens.waitShown(shown, "Meet the animals"));
        thisWeek(plan);
        assertNotNull("this week's words", shownWithRoom(shown, showing("Seeds and stars")));
    }

    @Test
    public void planBookReadsThroughToItsTest() throws Exception {
        BookReadingTest.playableSounds();
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // the plan bought by this user, begun today
        read("plan/commitPlanDate.json?planDate=" + java.time.LocalDate.now(), boughtPlan());
        Activity plan = Screens.follow("kada://opentalentplan");
        // a book of the week: its cover, once it shows on the plan home with room for a finger
        Screens.tap(shownWithRoom(plan.getWindow().getDecorView(), R.id.bookItemView));

        Activity book = Screens.started();
        Screens.idleUntil("book2/getDetail3.json");
        String bookId = StubServer.lastRequest("book2/getDetail3.json").params().get("bookId");
        // Android creates the sound service that the screen started
        Robolectric.setupService(PlaybackServiceMediaPlayer.class);
        // the small screen: the full screen's seekbar, counter and 播放 stay hidden with their bar, its own seekbar shows
        for (int id : new int[] {R.id.tp_seekbar, R.id.tp_page_indicator, R.id.tp_play_cover}) {
            assertFalse(book.findViewById(id).isShown());
        }
        assertNotNull("the small screen's seekbar", shownWithRoom(book.getWindow().getDecorView(), R.id.tp_small_screen_seekbar));
        Screens.tap(book.getWindow().getDecorView(), "开始阅读");
        Screens.idleUntil("plan/postWeekRead.json");
        assertEquals(200, StubServer.lastRequest("plan/postWeekRead.json").code());
        // the pages play and flip on their own; the last one opens the master's words
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity master = Screens.started();
        assertEquals(MasterUnscrambleActivity.class, master.getClass());
        // the master's explanation of the book, and the button to read it again, within the window
        assertNotNull("the master's explanation", shownWithRoom(master.getWindow().getDecorView(),
                view -> view.getId() == R.id.master_unscramble_content_tv && ((TextView) view).length() > 0));
        assertNotNull("再读一遍", shownWithRoom(master.getWindow().getDecorView(), showing("再读一遍")));
        Screens.tap(master.getWindow().getDecorView(), "开始测试");
        Activity test = Screens.started();
        assertEquals(TalentPlanTestActivity.class, test.getClass());
        Screens.idleUntil("book2/getQuestionsDetail2.json");
        assertEquals("the book's own questions", bookId, StubServer.lastRequest("book2/getQuestionsDetail2.json").params().get("bookId"));
        assertNotNull(Screens.waitShown(test.getWindow().getDecorView(), "确定"));
    }

    @Test
    public void planBookPageWhoseImageFailedLoadsAgainWhenBoundAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PageViewHolder holder = new PageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.talent_plan_playback_page_layout, null), new FlipView(context));
        boolean[] failed = {false};
        holder.setOnEventProcessor((type, args) -> failed[0] |= type == PageViewHolder.EVENT_IMG_LOADING_FAILED);
        BookDetailInfo.PageInfo page = new BookDetailInfo.PageInfo();
        page.setImgUrl(StubServer.baseUrl() + "files/missing-page.jpg");
        String path = page.getImgUrl(KaDaApplication.USE_BIG_IMAGE).substring(StubServer.baseUrl().length());
        holder.updateWithPageInfo(0, page, null);
        Screens.until(() -> failed[0]);
        // the same page bound again (flipped back to it) asks for its image again
        holder.updateWithPageInfo(0, page, null);
        Screens.until(() -> StubServer.requests(path).size() > 1);
        assertEquals(2, StubServer.requests(path).size());
    }

    @Test
    public void planDateScreenStartsThePlan() throws Exception {
        Activity date = dateScreen();
        Screens.tap(date.getWindow().getDecorView(), "开启计划");
        // the children's lock, once it shows: the grown-up taps the product of the two numbers
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof ChildrenLockDialog);
        Dialog lock = ShadowDialog.getLatestDialog();
        int a = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString());
        int b = Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        Screens.tap(shownWithRoom(lock.getWindow().getDecorView(), showing(String.valueOf(a * b))));

        Activity content = Screens.started();
        assertEquals(TalentPlanContentActivity.class, content.getClass());
        assertEquals("2019-05-01", StubServer.lastRequest("plan/commitPlanDate.json").params().get("planDate"));
        assertNotNull("the trial week's words", Screens.waitShown(content.getWindow().getDecorView(), "Meet the animals"));
        // a plan begun in 2019 is in the server's last week (Science)
        thisWeek(content);
        assertNotNull("this week's words", shownWithRoom(content.getWindow().getDecorView(), showing("Seeds and stars")));
    }

    @Test
    public void planDateScreenBackAsksToStayForTheDateOrLeave() throws Exception {
        Activity date = dateScreen();
        // back asks: its confirm stays to set the date, its cancel leaves
        date.onBackPressed();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(shownWithRoom(asked.getWindow().getDecorView(), showing("宝贝的生日还没有设置，设置后才能开启计划")));
        Screens.tap(shownWithRoom(asked.getWindow().getDecorView(), showing("去设置")));
        assertFalse(asked.isShowing());
        assertFalse(date.isFinishing());
        date.onBackPressed();
        Screens.tap(shownWithRoom(ShadowDialog.getLatestDialog().getWindow().getDecorView(), showing("离开")));
        assertTrue(date.isFinishing());
    }

    /** The plan test of Little Red Hen, as the master's words open it after the plan book (planBookReadsThroughToItsTest reads up to it). */
    private static Activity planTest() throws Exception {
        BookReadingTest.playableSounds();
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentPlanTestActivity.class);
        intent.putExtra("deliverInfo", new TalentPlanPlaybackDeliverInfo(1, 1001, "Little Red Hen", 1, "", "", "", 0, false, false));
        Activity test = Robolectric.buildActivity(TalentPlanTestActivity.class, intent).setup().get();
        assertNotNull(Screens.waitShown(test.getWindow().getDecorView(), "What colour is the hen?"));
        return test;
    }

    @Test
    public void planTestGivesASecondTryAfterAFirstWrongAnswer() throws Exception {
        // the child has taken a plan test before: its guide, in which only the right cover takes a tap, is over
        ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(TalentPlanTestActivity.IS_GUIDED_FOR_SINGLE_TEST, true);
        Activity test = planTest();
        View root = test.getWindow().getDecorView();
        View red = shownWithRoom(root, R.id.iv_cover_choice);
        Screens.tap(shownWithRoom(root, view -> view.getId() == R.id.iv_cover_choice && view != red)); // blue, wrong
        View sure = Screens.waitShown(root, "确定");
        Screens.until(() -> sure.isSelected());
        AccountTest.tapOnScreen(sure);
        // "another chance": once it is said, the question is asked again (its button waits for a new pick) and the child
        // picks again, the page swiped back down to the covers
        Screens.until(() -> sure.isShown() && !sure.isSelected());
        AccountTest.tapOnScreen(red);
        Screens.until(() -> sure.isSelected());
        AccountTest.tapOnScreen(sure);
        Screens.idleUntil("user/commitQuestionAnswer.json");
        assertTrue(StubServer.lastRequest("user/commitQuestionAnswer.json").params().get("questionAnswer").contains("\"answer\":\"0\""));
    }

    @Test
    public void planTestIsAnsweredAndItsRewardBoxGivesCoins() throws Exception {
        Activity test = planTest();
        View root = test.getWindow().getDecorView();

        Screens.tap(shownWithRoom(root, R.id.iv_cover_choice)); // red, the first option
        // once the choice is taken, the answer's button turns on
        View sure = Screens.waitShown(root, "确定");
        Screens.until(() -> sure.isSelected());
        // the page, as a finger swipes it up, up to its button
        AccountTest.tapOnScreen(sure);
        // the right answer's hand swings in its overlay, and hides with it
        Screens.until(() -> test.findViewById(R.id.fl_answer_right_view) != null && !test.findViewById(R.id.fl_answer_right_view).isShown());
        assertFalse(test.findViewById(R.id.iv_hand).isShown());
        Screens.idleUntil("user/commitQuestionAnswer.json");
        assertTrue(StubServer.lastRequest("user/commitQuestionAnswer.json").params().get("questionAnswer").contains("\"answer\":\"0\""));

        Activity reward = Screens.started();
        assertTrue(reward instanceof TalentPlanRewardActivity);
        assertNotNull(Screens.waitShown(reward.getWindow().getDecorView(), "试读主题：Animals"));
        // the recommend lists show in their area, where a finger scrolls them rather than swiping the page away
        assertNotNull("the recommend lists", shownWithRoom(reward.findViewById(R.id.list_container), R.id.recyclerView_first));
        Screens.tap(((ViewGroup) reward.findViewById(R.id.ll_reward_box_list_layout)).getChildAt(0));
        Screens.idleUntil("user/commitQuestionAnswer.json");
        assertTrue(StubServer.lastRequest("user/commitQuestionAnswer.json").params().get("questionAnswer").contains("\"boxStatus\":1"));
        Activity coins = Screens.started();
        assertEquals(CoinDialogActivity.class, coins.getClass());
        assertEquals("2", coins.getIntent().getStringExtra("INTENT_KEY_COIN"));
    }

    /**
     * The plan's pay page for an unpaid plan order, started as the order lists' "continue paying" (OrderActionHolder)
     * starts it; nothing in the app creates those lists. The page shows the plan's price and pays on the same order.
     */
    @Test
    public void planPayPageContinuesAnUnpaidPlanOrder() throws Exception {
        LoginTest.login("13900000000", StubServer.SMS_CODE);
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // the plan ordered by this user and left unpaid, as the order list's unpaid tab reads it
        String cookie = StubServer.USER_COOKIE + "=" + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE);
        read("order/createOrder.json?type=4&collectId=700001", cookie);
        String list = read("order/showList.json?type=1", cookie);
        VirtualOrderListInfo.OrderItemInfo row = new Gson().fromJson(
                new JsonParser().parse(list).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("orderList").get(0),
                VirtualOrderListInfo.OrderItemInfo.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityNavigator.startFragmentInActivity(TalentPlanPayFragment.class, row, true);
        Activity pay = Screens.started();
        assertNotNull("the plan's price", Screens.waitShown(pay.getWindow().getDecorView(), "99元"));
        Screens.tap(pay.getWindow().getDecorView(), "支付宝支付");
        Screens.idleUntil("plan/continuePay.json");
        StubServer.Received sent = StubServer.lastRequest("plan/continuePay.json");
        assertEquals(200, sent.code());
        assertEquals(String.valueOf(row.getId()), sent.params().get("orderId"));
        assertEquals("1", sent.params().get("channel"));
        // the pay SDK pays nothing here
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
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
        Screens.tap(shownWithRoom(intro.getWindow().getDecorView(), R.id.errorTextView));
        assertFalse(error.isShown());
        assertEquals(plan.getDetailUrl(), shadowOf((WebView) intro.findViewById(R.id.contentWebView)).getLastLoadedUrl());
    }

    /** The plan bought by the logged-in user, with no date yet: the plan home hands on to the date screen. */
    private static Activity dateScreen() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        boughtPlan();
        Screens.follow("kada://opentalentplan");
        Activity date = Screens.started();
        assertEquals(TalentPlanSetBabyDateActivity.class, date.getClass());
        return date;
    }

    /** The weeks' pages slide forward and back as the plan first opens, ending on the trial week (试读); then this week's title on the strip slides its page in. */
    private static void thisWeek(Activity plan) throws Exception {
        ViewPager weeks = (ViewPager) plan.findViewById(R.id.viewPager);
        Screens.drawnUntil(plan, () -> weeks.getCurrentItem() == 0 && weeks.getScrollX() == 0);
        Screens.tap(shownWithRoom(plan.findViewById(R.id.magicIndicatorView), showing("本周")));
        Screens.drawnUntil(plan, () -> weeks.getScrollX() == weeks.getCurrentItem() * weeks.getWidth());
    }

    /** A view of that id under root, once a finger reaches it (or null when none comes). */
    private static View shownWithRoom(View root, int id) throws Exception {
        return shownWithRoom(root, view -> view.getId() == id);
    }

    private static Predicate<View> showing(String text) {
        return view -> view instanceof TextView && text.equals(((TextView) view).getText().toString());
    }

    /** The view under root that is wanted, once a finger reaches it (or null when none comes). */
    private static View shownWithRoom(View root, Predicate<View> wanted) throws Exception {
        Screens.until(() -> withRoom(root, wanted) != null);
        return withRoom(root, wanted);
    }

    private static View withRoom(View view, Predicate<View> wanted) {
        if (wanted.test(view) && Screens.reachable(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withRoom(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The plan bought by the logged-in user (billing stand-ins leave orders unpaid): the user's cookie. */
    private static String boughtPlan() throws Exception {
        String cookie = StubServer.USER_COOKIE + "=" + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE);
        StubServer.markOrderPaid(read("order/createOrder.json?type=4&collectId=700001", cookie).replaceAll(".*\"data\":\"(\\d+)\".*", "$1"));
        return cookie;
    }

    private static String read(String path, String cookie) throws Exception {
        URLConnection c = new URL(StubServer.baseUrl() + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
