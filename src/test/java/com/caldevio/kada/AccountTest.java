package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.ui.activity.BindingPhoneActivity;
import com.caldevio.kada.main.ui.activity.BindingResultActivity;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.stubserver.StubServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Signing in with WeChat, binding a phone or WeChat that another account holds, and merging the two. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // frames follow the looper's clock, so the user home's looping animation does not run it on forever
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The WeChat app's part: it takes the app's auth request and answers the app's WXEntryActivity with a code. */
    static Activity weChatAnswers(String code) throws Exception {
        Intent request = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            request = i;
        }
        assertNotNull("the app asked WeChat", request);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(weChat, args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChat marks its answers with its token
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(com.caldevio.kada.wxapi.WXEntryActivity.class, answer).setup().get();
    }

    /** Signs in on the login screen with WeChat, WeChat answering with code. */
    static void signInWithWeChat(String code) throws Exception {
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(login.findViewById(R.id.wxLoginImageView));
        weChatAnswers(code);
        Screens.idleUntil("weixin/login.json");
        Screens.idleUntil(null);
        assertTrue(login.isFinishing());
    }

    /** The main screen, its user home ("my") tab, and the settings tile of its feed, as the user taps them. */
    static ActivityController<SettingActivity> openSettings() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(R.id.avatar));
        Screens.idleUntil("conf/getDiscoveryList.json");
        TabsTest.shownList(main.getWindow().getDecorView()).scrollBy(0, 3000);
        Screens.idleUntil(null);
        Screens.tap(main.getWindow().getDecorView(), "Settings");
        Screens.idleUntil(null);
        return Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup();
    }

    /** The main screen openSettings went through. */
    static MainActivity main;

    /** The latest activity the app started, which must be of type screen. */
    static Intent started(Class<? extends Activity> screen) {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        assertNotNull(last);
        assertEquals(screen.getName(), last.getComponent().getClassName());
        return last;
    }

    /** Taps the text under root as a finger does: the page scrolled to it. */
    static void tapOnScreen(View root, String text) throws Exception {
        View view = Screens.waitShown(root, text);
        assertNotNull(text, view);
        tapOnScreen(view);
    }

    /** Taps the view as a finger does: the page scrolled to it. */
    static void tapOnScreen(View view) throws Exception {
        Screens.scrollTo(view);
        Screens.tap(view);
    }

    /** The two accounts' screen: the account of keep's choice is kept and the other merged into it. */
    private static void merge(String otherName, String keep, String masterId, String unifyId) throws Exception {
        View conflict = Screens.started().getWindow().getDecorView();
        assertNotNull("the other account", Screens.waitShown(conflict, otherName));
        tapOnScreen(conflict, keep);
        tapOnScreen(conflict, "确认合并");
        Screens.idleUntil("user/doUnifyExt.json");
        StubServer.Received sent = StubServer.lastRequest("user/doUnifyExt.json");
        assertEquals(200, sent.code());
        assertEquals(masterId, sent.params().get("masterUserId"));
        assertEquals(unifyId, sent.params().get("unifyUserId"));
        started(BindingResultActivity.class);
    }

    @Test
    public void weChatUserBindsThePhoneOfAnotherAccountAndKeepsThatAccount() throws Exception {
        signInWithWeChat("wx-code-1");
        StubServer.Received sent = StubServer.lastRequest("weixin/login.json");
        assertEquals("wx-code-1", sent.params().get("code"));
        assertEquals(200, sent.code());
        assertNotNull(StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        String weChatUser = UserService.getInstance().getCurrentUserId();

        ActivityController<SettingActivity> settingsScreen = openSettings();
        SettingActivity settings = settingsScreen.get();
        // the WeChat account has no phone: once its accounts have come, the phone row offers to bind one
        assertNotNull(Screens.waitShown(settings.findViewById(R.id.weixinAccountView), "微信用户"));
        tapOnScreen(settings.findViewById(R.id.phoneAccountView), "去绑定");
        BindingPhoneActivity bind = (BindingPhoneActivity) Screens.started();
        ((EditText) bind.findViewById(R.id.phoneNumberEditTextView)).setText("13800000001");
        ((EditText) bind.findViewById(R.id.codeEditTextView)).setText(StubServer.SMS_CODE);
        tapOnScreen(bind.getWindow().getDecorView(), "绑定");
        Screens.idleUntil("user/validatePhone.json");
        merge("Lily", "保留已绑定账号", "10001", weChatUser);
        // the app goes on as the phone's account: back on the settings page its id and phone show
        settingsScreen.pause().resume();
        Screens.idleUntil("user/getUserAllAccount.json");
        assertEquals(200, StubServer.lastRequest("user/getUserAllAccount.json").code());
        assertNotNull(Screens.waitShown(settings.getWindow().getDecorView(), "ID: 10001"));
        assertNotNull(Screens.waitShown(settings.findViewById(R.id.phoneAccountView), "13800000001"));
    }

    @Test
    public void logoutHidesTheAccountsAndAWeChatBoundElsewhereMergesIntoTheCurrentAccount() throws Exception {
        signInWithWeChat("wx-code-2");
        String weChatUser = UserService.getInstance().getCurrentUserId();
        SettingActivity settings = openSettings().get();
        tapOnScreen(settings.findViewById(R.id.logoutTextView));
        tapOnScreen(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.idleUntil("user/logout.json");
        assertEquals(200, StubServer.lastRequest("user/logout.json").code());
        View page = settings.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(page, "登录"));
        // no account rows are left on the page
        assertNull(TabsTest.shown(page, "手机号"));
        assertNull(TabsTest.shown(page, "微信账号"));
        // back on the main screen, the user tab asks to log in or register
        Screens.tap(main.findViewById(R.id.setting_icon));
        Screens.idleUntil(null);
        View root = main.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.login_container).isShown());
        assertFalse(root.findViewById(R.id.normal_container).isShown());

        // the data set's user logs in on the login page that the settings' 登录 opens, and binds that WeChat there
        tapOnScreen(settings.findViewById(R.id.loginTextView));
        LoginTest.login((LoginOrRegisterActivity) Screens.started(), "13800000001", StubServer.SMS_CODE, false);
        settings = openSettings().get();
        Screens.idleUntil("user/getUserAllAccount.json");
        tapOnScreen(settings.findViewById(R.id.weixinAccountView).findViewById(R.id.bindingLayout));
        weChatAnswers("wx-code-2");
        Screens.idleUntil("user/validateWechat.json");
        assertEquals("wx-code-2", StubServer.lastRequest("user/validateWechat.json").params().get("code"));
        merge("微信用户", "保留当前账号", "10001", weChatUser);
    }

    @Test
    public void loggingOutWhileTheSettingsPageAsksKeepsTheAppsScreens() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        ActivityController<SettingActivity> settings = openSettings();
        for (int i = 0; i < 10; i++) {
            // back on the settings page it asks for the accounts, and the user logs out at once
            settings.pause().resume();
            tapOnScreen(settings.get().findViewById(R.id.logoutTextView));
            tapOnScreen(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            // the requests that still carry the ended login's cookie are answered 401 together: each request's thread
            // tells of the expired token at the same moment
            CyclicBarrier together = new CyclicBarrier(16);
            List<Thread> requests = new ArrayList<>();
            for (int t = 0; t < 16; t++) {
                requests.add(new Thread(() -> {
                    try {
                        together.await();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    EventCenter.fireEvent(new TokenExpiredEvent());
                }));
                requests.get(t).start();
            }
            for (Thread request : requests) {
                request.join();
            }
            Screens.idleUntil("user/logout.json");
            assertFalse("the settings page stays, run " + i, settings.get().isFinishing());
            assertFalse("the main screen stays, run " + i, main.isFinishing());
            tapOnScreen(settings.get().findViewById(R.id.loginTextView));
            LoginTest.login((LoginOrRegisterActivity) Screens.started(), "13800000001", StubServer.SMS_CODE, false);
        }
    }
}
