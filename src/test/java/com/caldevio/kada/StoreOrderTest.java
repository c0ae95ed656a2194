package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.lostbyname.LostByNameHistoryListFragment;
import com.caldevio.kada.main.ui.lostbyname.LostUserInfoFragment;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.store.model.OrderModel;
import com.caldevio.kada.store.ui.address.StoreAddressListFragment;
import com.caldevio.kada.store.ui.comment.StoreCommentActivity;
import com.caldevio.kada.store.ui.comment.StoreCommentFragment;
import com.caldevio.kada.store.ui.mall.StoreMallFragment;
import com.caldevio.kada.store.ui.orderlist.StoreOrderListFragment;
import com.caldevio.kada.store.views.SingleSelectCheckBoxs;
import com.caldevio.stubserver.StubServer;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The store of the data set's registered user: an order from the store tab to its result and the order list; the store's other pages. */
@RunWith(RobolectricTestRunner.class)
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

    /** Runs the looper until a text field with hint shows under view (its form has opened), and returns it. */
    private static TextView field(View view, String hint) throws Exception {
        Screens.until(() -> hinted(view, hint) != null);
        return hinted(view, hint);
    }

    /** Taps a list's row once it shows, as a finger does after the lists' double-tap window (the app drops a tap within it). */
    private static void tapRow(View page, String text) throws Exception {
        assertNotNull(text, Screens.waitShown(page, text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KaDaApplication.NoDoubleItemClickListener.MIN_CLICK_DELAY_TIME));
        Screens.tap(page, text);
    }

    @Test
    public void storeOrderGoesFromCartToPayPageResultAndOrderList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(R.id.search_icon));
        // the store tab's headlines: the first item's picture as their thumbnail, the next scrolling as a headline
        assertNotNull(texts(main), Screens.waitShown(main.getWindow().getDecorView(), "New crayons in the store"));
        View thumbnail = main.findViewById(R.id.tbtv);
        assertTrue(Screens.reachable(thumbnail));
        assertEquals(StubServer.baseUrl() + "files/img/green.png", ((RedirectInfo) thumbnail.getTag()).getImageUrl());
        Screens.tap(main.getWindow().getDecorView(), "Crayon box");

        // the goods detail with its gallery; a good with sizes is put in the cart by the size dialog
        Activity detail = Screens.started();
        assertNotNull(texts(detail), Screens.waitShown(detail.getWindow().getDecorView(), "库存：30"));
        assertTrue("a gallery page", detail.findViewById(R.id.cover).isShown());
        // the goods' name and price show above the bottom bar
        int[] bar = new int[2];
        detail.findViewById(R.id.bottom_container).getLocationInWindow(bar);
        for (String shown : new String[] {"Crayon box", "¥12.5"}) {
            Rect rect = new Rect();
            assertTrue(shown, TabsTest.shown(detail.getWindow().getDecorView(), shown).getGlobalVisibleRect(rect));
            assertTrue(shown + " " + rect + " above " + bar[1], rect.bottom <= bar[1]);
        }
        Screens.tap(detail.findViewById(R.id.add));
        Dialog sizes = ShadowDialog.getLatestDialog();
        Screens.idleUntil(null);
        Screens.tap(sizes.getWindow().getDecorView(), "24 colours");
        Screens.tap(sizes.getWindow().getDecorView(), "加入购物车");
        Screens.until(() -> !sizes.isShowing());
        assertFalse("the dialog closes once the good is in the cart", sizes.isShowing());
        Screens.tap(detail.findViewById(R.id.shop_cart));
        Activity cart = Screens.started();
        assertNotNull(texts(cart), Screens.waitShown(cart.getWindow().getDecorView(), "Crayon box 24 colours"));
        // the bar is one row along the bottom: 全部 beside the checkout part's pay button; 删除 shows only in edit mode
        Rect all = new Rect();
        Rect payRect = new Rect();
        assertTrue(cart.findViewById(R.id.all).getGlobalVisibleRect(all) && cart.findViewById(R.id.pay).getGlobalVisibleRect(payRect));
        assertTrue(all + " " + payRect, payRect.top < all.centerY() && all.centerY() < payRect.bottom);
        assertFalse(cart.findViewById(R.id.delete).isShown());
        // unticking the only good leaves the cart open with nothing summed; ticking it again sums it
        TextView sum = (TextView) cart.findViewById(R.id.price);
        assertEquals("22", sum.getText().toString());
        Screens.tap(cart.findViewById(R.id.cb));
        assertFalse(cart.isFinishing());
        assertEquals("", sum.getText().toString());
        Screens.tap(cart.findViewById(R.id.cb));
        assertEquals("22", sum.getText().toString());
        Screens.tap(cart.findViewById(R.id.pay));

        // submit: a new delivery address, its region picked level by level
        Activity submit = Screens.started();
        Screens.tap(submit.getWindow().getDecorView(), "请添加收货地址");
        Activity addresses = Screens.started();
        View page = addresses.getWindow().getDecorView();
        Screens.tap(page, "新增收货地址");
        field(page, "收货人").setText("Lily");
        hinted(page, "手机号码").setText("13800000001");
        hinted(page, "详细地址").setText("1 Park Road");
        Screens.tap(hinted(page, "所在地区"));
        Screens.tap(page, "Beijing");
        tapRow(page, "Haidian");
        assertNotNull(texts(addresses), Screens.waitShown(page, "Beijing Haidian"));
        Screens.tap(page, "保存");
        tapRow(page, "Lily  13800000001");
        assertEquals("12", StubServer.lastRequest("mall/address-save.html").params().get("district"));
        assertNotNull(Screens.waitShown(submit.getWindow().getDecorView(), "收货地址：1 Park Road"));
        Screens.tap(submit.getWindow().getDecorView(), "提交");

        // the pay page of the new order; the pay stand-in leaves it unpaid
        Activity pay = Screens.started();
        assertNotNull(texts(pay), Screens.waitShown(pay.getWindow().getDecorView(), "应付金额：¥30"));
        String orderId = texts(pay).replaceAll("(?s).*订单编号：(\\d+).*", "$1");
        Screens.tap(pay.getWindow().getDecorView(), "去支付");
        Activity result = Screens.started();
        assertEquals(orderId, StubServer.lastRequest("mall/payment-create.html").params().get("order_id"));
        assertNotNull(texts(result), Screens.waitShown(result.getWindow().getDecorView(), "支付失败"));
        assertTrue(texts(result), texts(result).contains("支付失败|订单已保留"));

        // the order list (what kada://openorderlist and the mall head's "my orders" open)
        Activity orders = CoinWalletTest.page(StoreOrderListFragment.class);
        assertNotNull(texts(orders), Screens.waitShown(orders.getWindow().getDecorView(), "订单编号：" + orderId));
        assertTrue(texts(orders), texts(orders).contains("订单编号：" + orderId + "|待付款|Crayon box"));
        // the tabs as the layout's ids name them: all, waiting for pay, waiting to be shipped, shipped, done
        assertTrue(texts(orders), texts(orders).contains("全部|待付款|待发货|已发货|已完成|"));
    }

    @Test
    public void sizeChoicesMadeInCodeShowEachSizeOnceWhenGivenAgain() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SingleSelectCheckBoxs choices = new SingleSelectCheckBoxs(screen);
        screen.setContentView(choices);
        Map<Integer, String> sizes = new HashMap<>();
        sizes.put(0, "12 colours");
        sizes.put(1, "24 colours");
        choices.setData(sizes);
        choices.setData(sizes);
        assertEquals("12 colours|24 colours|", BookReadingTest.texts(choices));
    }

    @Test
    public void storePagesOfTheRoutesLoad() throws Exception {
        // kada://openproductlist: the mall with its head
        Activity mall = CoinWalletTest.page(StoreMallFragment.class);
        assertNotNull(texts(mall), Screens.waitShown(mall.getWindow().getDecorView(), "Picture book bag"));
        assertTrue(texts(mall), texts(mall).contains("我的订单|购物车|收货地址|Picture book bag"));
        // kada://openmyaddress
        Activity addresses = CoinWalletTest.page(StoreAddressListFragment.class);
        assertNotNull(Screens.waitShown(addresses.getWindow().getDecorView(), "还没有收货地址"));
        assertEquals(200, StubServer.lastRequest("mall/address-list.html").code());
        // kada://openlostmynamehome and its books
        Activity named = CoinWalletTest.page(LostUserInfoFragment.class);
        assertNotNull(Screens.waitShown(named.getWindow().getDecorView(), "生成绘本"));
        // the name form stands in the page that scrolls up over the keyboard, each control shown in the window
        Screens.idleUntil(null);
        View form = named.findViewById(R.id.main_container);
        for (int id : new int[] {R.id.btn_boy, R.id.btn_girl, R.id.name, R.id.btn_reserve, R.id.btn_confirm}) {
            View control = form.findViewById(id);
            assertTrue(named.getResources().getResourceEntryName(id), control != null && Screens.reachable(control));
        }
        CoinWalletTest.page(LostByNameHistoryListFragment.class);
        Screens.until(() -> StubServer.lastRequest("lostbyname/getHistory.json") != null);
        assertEquals(200, StubServer.lastRequest("lostbyname/getHistory.json").code());
    }

    /** The comment form of an order that holds two sizes of one good: a row's picture button asks where the picture comes from, and one comment covers the good. */
    @Test
    public void commentFormPicksPicturesAndSubmitsAGoodBoughtInTwoSizes() throws Exception {
        OrderModel order = new Gson().fromJson("{\"order_id\":\"1\",\"goods_list\":[{\"product_id\":\"602\",\"goods_name\":\"Crayon box 12 colours\"},"
                + "{\"product_id\":\"602\",\"goods_name\":\"Crayon box 24 colours\"}]}", OrderModel.class);
        Activity form = Robolectric.buildActivity(StoreCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreCommentActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, StoreCommentFragment.class.getName())
                .putExtra(FragmentHolderActivity.EXTRA_PARAM_DATA, order)).setup().get();
        View page = form.getWindow().getDecorView();
        Screens.tap(page, "+ 添加图片");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue("the picture choice shows", choice != null && choice.isShowing());
        assertNotNull(Screens.waitShown(choice.getWindow().getDecorView(), "从相册选择"));
        Screens.idleUntil(null);
        Screens.tap(choice.getWindow().getDecorView(), "取消");
        field(page, "说说这本书怎么样吧").setText("Bright colours");
        Screens.tap(page, "提交");
        Screens.idleUntil("mall/comment-submit.html");
        assertNotNull(texts(form), StubServer.lastRequest("mall/comment-submit.html"));
        assertEquals("{\"602\":\"Bright colours\"}", StubServer.lastRequest("mall/comment-submit.html").params().get("comments"));
        // the server refuses it (the order is not this user's), and the waiting dialog closes
        Screens.idleUntil(null);
        assertFalse("the waiting dialog closes", ShadowDialog.getLatestDialog().isShowing());
    }
}
