/*
 * Opens the stub server's plan page in WebViewActivity, started from the main screen. It then
 * takes the JsBridge object registered on the web view under "WebViewJavascriptBridge". Tests call
 * its handlers directly with a callback id, as the page's script would. They check that isJoinHint
 * shows its dialog without an error reply, and that a login request reopens the page after login.
 * A third test checks that a poster with no title still opens the share screen.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.caldevio.kada.jsbridge.JsBridge;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.TitleWebViewActivity;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.module.recharge.RedPacketInvitationActivity;
import com.caldevio.kada.record.view.PublishSuccessDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** A web page's calls into the app through the JS bridge, as the page's script makes them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private String page;

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Built after the server starts, since the URL is taken from the running server's base
        // URL.
        page = StubServer.baseUrl() + "files/plan.html";
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The page opened in the app's web view, and the bridge its script calls. */
    private JsBridge open(Activity[] screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Lets the main screen finish its start work before the queue is cleared, so its own
        // starts are not read as the web page.
        Screens.idleUntil(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        WebViewActivity.startActivity(main, page);
        // The screen is returned through the array, which works as an out parameter alongside the
        // returned bridge.
        screen[0] = Screens.started();
        WebView web = (WebView) screen[0].findViewById(R.id.contentWebView);
        // Confirms the page was loaded before its bridge is used.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // getJavascriptInterface gives the object the activity registered with
        // addJavascriptInterface under that name.
        return (JsBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
    }

    @Test
    public void isJoinHintAnswersAndShowsTheHint() throws Exception {
        Activity[] screen = new Activity[1];
        JsBridge bridge = open(screen);
        bridge.callHandler("isJoinHint", "cb1");
        // The handler's work is posted to the main looper, so it runs only once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // the handler ran (no "invoke error" answer went back to the page) and showed its hint
        WebView web = (WebView) screen[0].findViewById(R.id.contentWebView);
        // Replies to the page go back through the web view's loaded URL, so the last URL carries
        // the handler's answer.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("invoke error"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PublishSuccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageAskingForLoginIsReopenedAfterLogin() throws Exception {
        JsBridge bridge = open(new Activity[1]);
        bridge.callHandler("navigateToLoginController", "{\"from\":\"plan\"}", "cb2");
        // The login request starts the login screen at once, without any idling.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), asked.getComponent().getClassName());

        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class, asked).setup().get();
        LoginCodeInputView input = (LoginCodeInputView) login.findViewById(R.id.codeInputView);
        input.getPhoneEditTextView().setText("13800000001");
        input.getCodeEditTextView().setText(StubServer.SMS_CODE);
        // Lets the main looper's posted work for two seconds run before the login button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(login.findViewById(R.id.loginTextView));
        Screens.idleUntil("user/codeLoginAndReg.json");
        assertEquals(200, StubServer.lastRequest("user/codeLoginAndReg.json").code());
        // Runs everything the login answer triggers, so all its activity starts are queued before
        // they are read.
        Screens.idleUntil(null);

        Intent reopened = null;
        // The login can queue several starts; the loop drains all of them and keeps the last one
        // for TitleWebViewActivity.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            reopened = next.getComponent().getClassName().equals(TitleWebViewActivity.class.getName()) ? next : reopened;
        }
        assertNotNull("the page is opened again", reopened);
        // The reopened page must be the same URL, passed in the "key_url" extra.
        assertEquals(page, reopened.getStringExtra("key_url"));
    }

    @Test
    public void posterWithoutATitleIsStillShared() throws Exception {
        JsBridge bridge = open(new Activity[1]);
        // The payload carries an activity id and an image but no title key.
        bridge.callHandler("sharePoster", "{\"activityId\":7,\"image\":\"aGk=\"}", "cb3");
        Activity poster = Screens.started();
        assertTrue(poster instanceof RedPacketInvitationActivity);
        // With no title given, the share panel's title is left empty rather than the share
        // failing.
        assertEquals("", ((TextView) poster.findViewById(R.id.tv_share_panel_title)).getText().toString());
    }
}
