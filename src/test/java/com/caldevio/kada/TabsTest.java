package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.UpdateMainTabEvent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.viewholders.AutoLayoutViewHolder;
import com.caldevio.kada.main.vo.DataListParser;
import com.caldevio.stubserver.StubServer;
import com.facebook.drawee.view.SimpleDraweeView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The main screen's explore and user tabs, tapped as a user does after logging in (the store tab: StoreOrderTest). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // frames follow the looper's clock, so the explore tab's looping animation does not run it on forever
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** A shown view under view whose text is text, or null. */
    public static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The picture address the icon of the shown title row whose words are title asks for (its image request), or null. */
    public static String titleIcon(View root, String title) {
        View icon = ((View) shown(root, title).getParent()).findViewById(R.id.datalist_title_icon);
        Matcher request = Pattern.compile("uri=([^,}]+)").matcher(String.valueOf(((SimpleDraweeView) icon).getController()));
        return request.find() ? request.group(1) : null;
    }

    @Test
    public void exploreAndUserTabsShowTheirContentFromTheServer() throws Exception {
        // the data set's registered user logs in by phone and code
        LoginTest.login("13800000001", StubServer.SMS_CODE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View root = main.getWindow().getDecorView();
        Screens.idleUntil(null);

        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idleUntil("conf/getDiscoveryList.json");
        assertEquals(200, StubServer.lastRequest("medal/getMedalListByCategoryId.json").code());
        assertEquals("7", StubServer.lastRequest("medal/getMedalListByCategoryId.json").params().get("categoryId"));
        assertNotNull("the explore head shows the user's coins", Screens.waitShown(root, "120"));
        shownList(root).scrollBy(0, 2000);
        Screens.idleUntil(null);
        assertNotNull("a discovery tile of the data set", Screens.waitShown(root, "Talent plan"));

        Screens.tap(main.findViewById(R.id.setting_icon));
        Screens.idleUntil("user/getUserDetail.json");
        assertNotNull(StubServer.lastRequest("user/getUserDetail.json").cookies().get("KD_HHDD_TOKEN"));
        assertNotNull("the user's name", Screens.waitShown(root, "Lily"));
        assertNotNull("the user's coins", Screens.waitShown(root, "120"));
        assertNotNull("a medal of the data set", Screens.waitShown(root, "Coin starter"));

        // a red packet's "go use" asks for the first tab: the book home shows again
        EventCenter.fireEvent(new UpdateMainTabEvent(0, false, 0));
        Screens.idleUntil(null);
        assertNotNull(Screens.waitShown(root, "Picks of the week"));
        assertEquals("the title row's icon", StubServer.baseUrl() + "files/img/orange.png", titleIcon(root, "Picks of the week"));
    }

    /** Tiles of an auto-layout module: a wide one that would cover the half tile of the row above goes below it. */
    @Test
    public void autoLayoutTileGoesBelowTheTileItWouldCover() {
        AutoLayoutViewHolder holder = new AutoLayoutViewHolder();
        ViewGroup tiles = (ViewGroup) holder.createView(new FrameLayout(RuntimeEnvironment.getApplication()));
        holder.bindData(0, DataListParser.parse("[{\"type\":\"auto_layout\",\"list\":[{\"width\":80,\"height\":20},"
                + "{\"width\":80,\"height\":20},{\"width\":160,\"height\":40},{\"width\":240,\"height\":160}]}]").get(0));
        AbsoluteLayout.LayoutParams half = (AbsoluteLayout.LayoutParams) tiles.getChildAt(2).getLayoutParams();
        AbsoluteLayout.LayoutParams wide = (AbsoluteLayout.LayoutParams) tiles.getChildAt(3).getLayoutParams();
        assertEquals(0, wide.x);
        assertEquals(half.y + half.height - 1, wide.y);
    }
}
