package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.lostbyname.LostByNameHistoryListFragment;
import com.caldevio.kada.main.ui.lostbyname.LostUserInfoFragment;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.store.ui.address.StoreAddressListFragment;
import com.caldevio.kada.store.ui.mall.StoreMallFragment;
import com.caldevio.kada.store.ui.orderlist.StoreOrderListFragment;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The store of the data set's registered user: an order from the store tab to its result and the order list; the store's other pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreOrderTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.idleUntil(null);
    }

    private static String texts(Activity a) {
        return BookReadingTest.texts(a.getWindow().getDecorView());
    }

    /** A shown text field under view whose hint is hint, or null. */
    private static TextView hinted(View view, String hint) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getHint() != null
                && hint.equals(((TextView) view).getHint().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = hinted(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void storeOrderGoesFromCartToPayPageResultAndOrderList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(R.id.search_icon));
        Screens.idleUntil("conf/getMallList.json");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(main.getWindow().getDecorView(), "Bedtime lamp");
        idle();

        // the goods detail with its gallery
        Activity detail = Screens.started();
        idle();
        assertTrue(texts(detail), texts(detail).contains("库存：5"));
        assertTrue("a gallery page", detail.findViewById(R.id.cover).isShown());
        Screens.tap(detail.findViewById(R.id.add));
        idle();
        Screens.tap(detail.findViewById(R.id.shop_cart));
        idle();
        Activity cart = Screens.started();
        idle();
        Screens.tap(cart.findViewById(R.id.pay));
        idle();

        // submit: a new delivery address, its region picked level by level
        Activity submit = Screens.started();
        idle();
        Screens.tap(submit.getWindow().getDecorView(), "请添加收货地址");
        idle();
        Activity addresses = Screens.started();
        idle();
        View page = addresses.getWindow().getDecorView();
        Screens.tap(page, "新增收货地址");
        idle();
        hinted(page, "收货人").setText("Lily");
        hinted(page, "手机号码").setText("13800000001");
        hinted(page, "详细地址").setText("1 Park Road");
        Screens.tap(hinted(page, "所在地区"));
        idle();
        Screens.tap(page, "Beijing");
        idle();
        Screens.tap(page, "Haidian");
        idle();
        Screens.tap(page, "保存");
        idle();
        assertEquals("12", StubServer.lastRequest("mall/address-save.html").params().get("district"));
        Screens.tap(page, "Lily  13800000001");
        idle();
        assertNotNull(Screens.waitShown(submit.getWindow().getDecorView(), "收货地址：1 Park Road"));
        Screens.tap(submit.getWindow().getDecorView(), "提交");
        idle();

        // the pay page of the new order; the pay stand-in leaves it unpaid
        Activity pay = Screens.started();
        idle();
        String orderId = texts(pay).replaceAll("(?s).*订单编号：(\\d+).*", "$1");
        assertTrue(texts(pay), texts(pay).contains("应付金额：¥66"));
        Screens.tap(pay.getWindow().getDecorView(), "去支付");
        idle();
        assertEquals(orderId, StubServer.lastRequest("mall/payment-create.html").params().get("order_id"));
        Activity result = Screens.started();
        idle();
        assertTrue(texts(result), texts(result).contains("支付失败|订单已保留"));

        // the order list (what kada://openorderlist and the mall head's "my orders" open)
        Activity orders = CoinWalletTest.page(StoreOrderListFragment.class);
        idle();
        assertTrue(texts(orders), texts(orders).contains("订单编号：" + orderId + "|待付款|Bedtime lamp"));
    }

    @Test
    public void storePagesOfTheRoutesLoad() throws Exception {
        // kada://openproductlist: the mall with its head
        Activity mall = CoinWalletTest.page(StoreMallFragment.class);
        idle();
        assertTrue(texts(mall), texts(mall).contains("我的订单|购物车|收货地址|Picture book bag"));
        // kada://openmyaddress
        Activity addresses = CoinWalletTest.page(StoreAddressListFragment.class);
        idle();
        assertEquals(200, StubServer.lastRequest("mall/address-list.html").code());
        assertNotNull(Screens.waitShown(addresses.getWindow().getDecorView(), "还没有收货地址"));
        // kada://openlostmynamehome and its books
        Activity named = CoinWalletTest.page(LostUserInfoFragment.class);
        idle();
        assertNotNull(Screens.waitShown(named.getWindow().getDecorView(), "生成绘本"));
        CoinWalletTest.page(LostByNameHistoryListFragment.class);
        idle();
        assertEquals(200, StubServer.lastRequest("lostbyname/getHistory.json").code());
    }
}
