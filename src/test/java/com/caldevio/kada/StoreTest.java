package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.caldevio.kada.main.ui.activity.MainActivity;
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

/** The store: goods from the store tab, put into the cart, shown in the cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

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
    public void goodsFromTheStoreTabGoIntoTheCart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        main.findViewById(R.id.search_icon).performClick();
        Screens.idleUntil("conf/getMallList.json");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(TabsTest.shown(main.getWindow().getDecorView(), "Bedtime lamp"));

        Activity detail = Screens.started();
        Screens.idleUntil("mall/goods.html");
        assertEquals("603", StubServer.lastRequest("mall/goods.html").params().get("product_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        detail.findViewById(R.id.add).performClick();
        Screens.idleUntil("mall/cart-add.html");
        assertEquals(200, StubServer.lastRequest("mall/cart-add.html").code());
        assertEquals("6031", StubServer.lastRequest("mall/cart-add.html").params().get("rec_id"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        detail.findViewById(R.id.shop_cart).performClick();
        Activity cart = Screens.started();
        Screens.idleUntil("mall/goods-recommend.html");
        assertNotNull("the cart row with its count", TabsTest.shown(cart.getWindow().getDecorView(), "x1"));
        assertNotNull("a recommended goods", TabsTest.shown(cart.getWindow().getDecorView(), "Crayon box"));
    }
}
