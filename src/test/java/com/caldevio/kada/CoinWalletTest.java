package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import com.caldevio.kada.coin.ChargeFragment;
import com.caldevio.kada.coin.CoinFragment;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.MedalGainedDialogActivity;
import com.caldevio.kada.medal.MedalDialog;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.wallet.activity.WalletActivity;
import com.caldevio.stubserver.StubServer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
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

/** Coins and the wallet of the data set's registered user (120 coins): charge, coin home, daily task, task coins, wallet bill, a top-up's red packet at the pay step, the wallet paying the rest. */
@RunWith(RobolectricTestRunner.class)
public class CoinWalletTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** A fragment page as the app opens it (FragmentNavigator), started as Android starts the declared holder. */
    static Activity page(Class<?> fragment) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, fragment.getName());
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    /**
     * The medal the user has newly earned shows once: on the main screen, as its own dialog, when the grant came before
     * the main screen's check; else on the task list, whose dialog starts once the medal's detail has come, and the user closes it.
     */
    private static void closeMedalDialog() throws Exception {
        ComponentName dialog = new ComponentName(RuntimeEnvironment.getApplication(), MedalGainedDialogActivity.class);
        Intent medal = null;
        for (int i = 0; i < 600 && (medal == null || !dialog.equals(medal.getComponent())); i++) {
            if (ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof MedalDialog)) {
                return;
            }
            // what started before it (the main screen's permission request) is let go, as a tap does
            Screens.idle(1);
            medal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the medal's dialog", medal);
        Robolectric.buildActivity(MedalGainedDialogActivity.class, medal).setup().destroy();
    }

    /** The screen a step opened: the medal that the login's coin tasks earn (see closeMedalDialog) may start before it, and the user closes it. */
    private static Activity pastMedal(Activity screen) throws Exception {
        if (screen instanceof MedalGainedDialogActivity) {
            screen.finish();
            return Screens.started();
        }
        return screen;
    }

    /** Scrolls the shown list down until text shows (its rows come with the list's answer): the view showing it, or null. */
    public static View scrolledTo(View root, String text) throws Exception {
        for (int i = 0; i < 200 && TabsTest.shown(root, text) == null; i++) {
            TabsTest.shownList(root).scrollBy(0, 2000);
            Screens.idle(1);
        }
        return TabsTest.shown(root, text);
    }


    @Test
    public void chargePageListsItsOffersAndStartsAnUnpaidOrder() throws Exception {
        Activity charge = page(ChargeFragment.class);
        Screens.idleUntil("coin/showChargeList.json");
        View root = charge.getWindow().getDecorView();
        Screens.tap(root, "500咔哒币  ¥50");
        Screens.idleUntil(null);
        Screens.tap(root, "立即充值 ¥50");
        Screens.idleUntil(null);

        Activity pay = Screens.started();
        Screens.idleUntil(null);
        Screens.tap(pay.getWindow().getDecorView(), "手机支付宝");
        Screens.idleUntil("coin/createOrder.json");
        StubServer.Received order = StubServer.lastRequest("coin/createOrder.json");
        assertEquals(200, order.code());
        assertEquals("50", order.params().get("price"));
        assertEquals("500", order.params().get("type"));
    }

    @Test
    public void coinHomeShowsTheUsersCoins() throws Exception {
        // what kada://opencoinhome opens
        Activity home = page(CoinFragment.class);
        Screens.idleUntil("coin/showCoin.json");
        // the coins' row comes with the answer
        Screens.until(() -> home.findViewById(R.id.coin_bill_income_text) != null);
        assertEquals("coins earned", "120", ((TextView) home.findViewById(R.id.coin_bill_income_text)).getText().toString());
        assertEquals("coins spent", "0", ((TextView) home.findViewById(R.id.coin_bill_pay_text)).getText().toString());
    }

    @Test
    public void dailyTaskRowOpensItsPage() throws Exception {
        Activity tasks = Screens.follow("kada://opentasklist");
        Screens.idleUntil("coin/showTaskList.json");
        Screens.tap(tasks.getWindow().getDecorView(), "Share a book");
        Screens.idleUntil(null);
        Activity page = pastMedal(Screens.started());
        Screens.idleUntil(null);
        assertNotNull("the task's book collection", Screens.waitShown(page.getWindow().getDecorView(), "Animal Friends"));
    }

    @Test
    public void todaysTaskOpensTheScreenItsLinkNames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idleUntil("task/getUserTaskStatus.json");
        // the explore list's row of today's task comes with the answer
        Screens.until(() -> main.findViewById(R.id.cover_task) != null);
        Screens.tap(main.findViewById(R.id.cover_task));
        Screens.idleUntil("coin/commitTask.json");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the task's screen", next);
        assertEquals(com.caldevio.kada.module.collectionlist.CollectionListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDoneTasksCoinsAreReceivedFromTheTaskList() throws Exception {
        // the data set's user has a birthday: "Fill in your baby's birthday" (10 coins) is done, its coins waiting
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idleUntil("coin/showCoin.json");
        RedirectHelper.redirect("kada://opentasklist");
        Activity tasks = Screens.started();
        Screens.idleUntil("task/getTaskList.json");
        closeMedalDialog();
        View done = scrolledTo(tasks.getWindow().getDecorView(), "Fill in your baby's birthday");
        View row = (View) done.getParent();
        while (row.findViewById(R.id.taskOperateView) == null) {
            row = (View) row.getParent();
        }
        assertTrue("a done task offers its coins", row.findViewById(R.id.taskOperateView).isSelected());
        // its button still lies below the list's end: the user scrolls on a little
        AccountTest.tapOnScreen(row.findViewById(R.id.taskOperateView));
        Screens.idleUntil("task/getUserTaskInfo.json");
        assertEquals("11", StubServer.lastRequest("task/getUserTaskInfo.json").params().get("taskId"));
        assertEquals(200, StubServer.lastRequest("task/getUserTaskInfo.json").code());
        // the coins' dialog closes; the explore head shows the new balance: 120 + 10
        Screens.started().finish();
        Screens.waitShown(main.getWindow().getDecorView(), "130");
        assertEquals("130", ((TextView) main.findViewById(R.id.tv_coin)).getText().toString());
    }

    @Test
    public void aWalletLevelTappedByItsPriceIsTheOneCharged() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.idleUntil("wallet/getWalletTopupList.json");
        View root = wallet.getWindow().getDecorView();
        // each level shows its price and red packet: the parent reads them, chooses 30 yuan and charges it
        assertTrue("its red packet", Screens.reachable(Screens.waitShown(root, "送3元红包")));
        Screens.tap(root, "30元");
        Screens.tap(root, "充值");
        answerLock();
        Activity recharge = Screens.started();
        assertEquals("30元", ((TextView) recharge.findViewById(R.id.rechargeAmountTextView)).getText().toString());
        Screens.tap(recharge.getWindow().getDecorView(), "支付宝支付");
        Screens.idleUntil("wallet/topup.json");
        assertEquals("2", StubServer.lastRequest("wallet/topup.json").params().get("walletTopupInfoId"));
    }

    @Test
    public void aWalletOpenedAgainFromAnOrderListsTheLevelsForItsShortfall() throws Exception {
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        Screens.idleUntil("wallet/getWalletTopupList.json");
        Screens.step();
        wallet.newIntent(new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)
                .putExtra("INTENT_KEY_WALLET_PAY_PRICE", 1490L).putExtra("INTENT_KEY_WALLET_ENTRANCE", WalletActivity.ENTRANCE_ORDER));
        Screens.idleUntil("wallet/getWalletTopupList.json");
        assertEquals("1490", StubServer.lastRequest("wallet/getWalletTopupList.json").params().get("payPrice"));
    }

    @Test
    public void theWalletsBannerOpensItsLink() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.idleUntil("wallet/getWalletAd.json");
        View gold = wallet.findViewById(R.id.golden_bean_account);
        View red = wallet.findViewById(R.id.red_packet_account);
        assertTrue("the two accounts side by side", red.getTop() == gold.getTop() && red.getLeft() >= gold.getRight());
        // 购买记录, which the code adds to the title bar's right, stands whole in the bar below the status bar's padding
        View bar = wallet.findViewById(R.id.titleBarView);
        View records = TabsTest.shown(bar, "购买记录");
        Rect barBox = new Rect();
        Rect box = new Rect();
        bar.getGlobalVisibleRect(barBox);
        barBox.top += bar.getPaddingTop();
        assertTrue("购买记录 whole in the title bar", Screens.reachable(records) && records.getGlobalVisibleRect(box)
                && box.height() == records.getHeight() && barBox.contains(box));
        // the top-up banner under the levels shows on the opened page
        Screens.tap(wallet.findViewById(R.id.iv_wallet_ad));
        assertEquals("the banner's link, kada://openmywallet", WalletActivity.class, Screens.started().getClass());
    }

    /** A wallet top-up of 30 yuan (its red packet 3 yuan), ordered and paid (billing stand-ins leave orders unpaid). */
    static void paidTopUp() throws Exception {
        URLConnection topup = new URL(StubServer.baseUrl() + "wallet/topup.json?walletTopupInfoId=2&channel=1").openConnection();
        topup.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        String json = new Scanner(topup.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        StubServer.markOrderPaid(json.replaceAll(".*\"outTradeNo\\\\?\":\\\\?\"(\\w+)\\\\?\".*", "$1"));
    }

    @Test
    public void walletBillListsTheWalletsLog() throws Exception {
        paidTopUp();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.idleUntil("wallet/getWallet.json");
        Screens.tap(wallet.findViewById(R.id.golden_bean_account));
        Screens.idleUntil(null);
        Activity bill = Screens.started();
        Screens.idleUntil("wallet/getWalletLogList.json");
        assertEquals(200, StubServer.lastRequest("wallet/getWalletLogList.json").code());
        View root = bill.getWindow().getDecorView();
        assertNotNull("the top-up's line", Screens.waitShown(root, "钱包充值"));
        assertNotNull("its amount", Screens.waitShown(root, "+30.00"));
    }

    @Test
    public void redPacketListShowsTheTopUpsPacketWithoutTheEmptyHint() throws Exception {
        paidTopUp();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Screens.idleUntil("wallet/getWallet.json");
        Screens.tap(wallet.findViewById(R.id.red_packet_account));
        Activity packets = Screens.started();
        assertNotNull("the top-up's packet counted", Screens.waitShown(packets.getWindow().getDecorView(), "1个红包"));
        assertTrue("no empty hint over the list", !packets.findViewById(R.id.iv_empty).isShown());
    }

    @Test
    public void aTopUpsRedPacketIsOfferedAndDeductedAtThePayStepAndTheWalletPaysTheRest() throws Exception {
        paidTopUp();
        // the paid story collection (6 yuan) from the home banner's link, a story that needs it bought, the parents' lock
        Activity collection = pastMedal(Screens.follow("kada://openstorycollection?collectionId=4002"));
        Screens.idleUntil("story/getCollectItems.json");
        Screens.tap(scrolledTo(collection.getWindow().getDecorView(), "The Green Frog"));
        answerLock();
        Screens.idleUntil("order/prePayOrder.json");

        // the pay screen takes the 3 yuan red packet off: 3 yuan left to pay
        Activity pay = pastMedal(Screens.started());
        View root = pay.getWindow().getDecorView();
        assertEquals("-¥3", ((TextView) pay.findViewById(R.id.deductionDetailTextView)).getText().toString());
        assertEquals("¥3", ((TextView) pay.findViewById(R.id.finalPriceTextView)).getText().toString());
        Screens.tap(root, "-¥3");
        Activity detail = Screens.started();
        Screens.idleUntil("order/getRedPacketsDetail.json");
        assertNotNull("the red packet", Screens.waitShown(detail.getWindow().getDecorView(), "总额¥3"));
        assertNotNull("the top-up's", Screens.waitShown(detail.getWindow().getDecorView(), "充值返现"));
        // its bar, the packet unused, stays red on each redraw (a scroll, a relayout), not only on the first
        View bar = detail.findViewById(R.id.useProgressView);
        Bitmap frame = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            frame.eraseColor(0);
            bar.draw(new Canvas(frame));
        }
        assertEquals(0xFFFF4F4F, frame.getPixel(bar.getWidth() / 2, bar.getHeight() / 2));

        // the wallet's row, tapped by its balance, pays the rest after the parents' lock
        detail.finish();
        AccountTest.tapOnScreen(root, "余额：30.00");
        answerLock();
        Screens.idleUntil("order/continuePay.json");
        assertEquals("99", StubServer.lastRequest("order/continuePay.json").params().get("channel"));
    }

    /** Answers the parents' lock once it shows: the product of its first and third numbers. */
    private static void answerLock() throws Exception {
        BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.question1) != null;
        Screens.until(shown);
        assertTrue("the parents' lock shows", shown.getAsBoolean());
        Dialog lock = ShadowDialog.getLatestDialog();
        int answer = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString())
                * Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        Screens.tap(lock.getWindow().getDecorView(), String.valueOf(answer));
    }
}
