package com.caldevio.kada;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.widget.LoginCodeInputView;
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

/** The main screen's explore, store and user tabs, tapped as a user does after logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // frames follow the looper's clock, so the tabs' looping animations don't run it on forever
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private static void idle(String path) throws Exception {
        for (int i = 0; i < 40 && (path == null || StubServer.lastRequest(path) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void dump(View view, String indent) {
        String t = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        String extra = view instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null ? " n=" + ((android.support.v7.widget.RecyclerView) view).getAdapter().getItemCount() : "";
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView) view).getAdapter() != null) extra = " n=" + ((android.widget.AdapterView) view).getAdapter().getCount();
        System.out.println(indent + view.getClass().getSimpleName() + " " + (view.isShown() ? "S" : "-") + t + extra + (view.isLayoutRequested() ? " L" : "") + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void exploreStoreAndUserTabsShowTheirFeeds() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        LoginCodeInputView input = (LoginCodeInputView) login.findViewById(R.id.codeInputView);
        input.getPhoneEditTextView().setText("13800000001");
        input.getCodeEditTextView().setText(StubServer.SMS_CODE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.loginTextView).performClick();
        idle("user/getUserDetail.json");

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = main.getWindow().getDecorView();
        idle(null);
        main.findViewById(R.id.avatar).performClick();
        idle(null);
        System.out.println("=== TAB 3");
        dump(root, "");
        main.findViewById(R.id.search_icon).performClick();
        idle(null);
        System.out.println("=== TAB 4");
        dump(root, "");
        main.findViewById(R.id.setting_icon).performClick();
        idle(null);
        System.out.println("=== TAB 5");
        dump(root, "");
        for (StubServer.Received r : StubServer.requests()) System.out.println("REQ " + r.path() + " " + r.code());
    }
}
