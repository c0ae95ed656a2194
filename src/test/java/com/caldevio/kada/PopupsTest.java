/*
 * Checks that popups wait in a queue in the running app, with a fresh StubServer and paused frames
 * for each test. A logged-in user opens the feedback web page from settings. The page's JavaScript
 * bridge then asks for a coin popup and a medal popup one after the other. The medal popup must
 * not start while the coin popup is open, and must start once the coin popup has been finished and
 * destroyed. After that, the closed coin popup's stars and lights must keep still.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.caldevio.kada.jsbridge.JsBridge;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.ui.activity.TitleWebViewActivity;
import com.caldevio.kada.main.ui.dialog.CoinDialogActivity;
import com.caldevio.kada.main.ui.dialog.MedalUnGainDialogActivity;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The queue of popups, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void coinGainedOnAPageShowsItsPopupAndAMedalWaitsItsTurn() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        SettingActivity settings = AccountTest.openSettings().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(settings.findViewById(R.id.feedbackMoreView));
        TitleWebViewActivity page = Robolectric.buildActivity(TitleWebViewActivity.class,
                AccountTest.started(TitleWebViewActivity.class)).setup().get();
        Screens.idleUntil(null);
        // the page's script asks for the coin popup, then a medal's
        JsBridge bridge = (JsBridge) shadowOf((android.webkit.WebView) page.findViewById(R.id.contentWebView))
                .getJavascriptInterface("WebViewJavascriptBridge");
        bridge.callHandler("playCoin", "{\"coin\":5}", "1");
        bridge.callHandler("playMedal", "{\"medalId\":701,\"name\":\"Coin starter\"}", "2");
        Screens.idleUntil(null);
        ActivityController<CoinDialogActivity> coin = Robolectric.buildActivity(CoinDialogActivity.class,
                AccountTest.started(CoinDialogActivity.class)).setup();
        assertNotNull(Screens.waitShown(coin.get().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.task_coin_text, 5)));
        // The coin popup's intent has already been taken above, so null here means the medal popup
        // has not been started.
        assertNull("the medal waits", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        coin.get().finish();
        coin.pause().stop().destroy();
        // Once the coin popup is finished and destroyed, the queued medal popup is started.
        MedalUnGainDialogActivity medal = Robolectric.buildActivity(MedalUnGainDialogActivity.class,
                AccountTest.started(MedalUnGainDialogActivity.class)).setup().get();
        assertFalse("a medal with no rules shows no progress", medal.findViewById(R.id.pb_medal_progress).isShown());
        // the closed coin popup's stars and lights move no more
        View star = coin.get().findViewById(R.id.iv_coin_start1);
        View light = coin.get().findViewById(R.id.iv_coin_light1);
        Screens.idle(20);
        // The values are read only after a longer wait and compared after 3 more steps with zero
        // tolerance, so any movement at all counts as a failure.
        float[] was = {star.getRotation(), star.getAlpha(), light.getRotation()};
        Screens.idle(3);
        assertArrayEquals(was, new float[] {star.getRotation(), star.getAlpha(), light.getRotation()}, 0f);
    }
}
