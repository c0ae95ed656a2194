package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import com.caldevio.core.service.AuthService;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.ui.dialog.CookieExpireDialogActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The prompt of an expired login, after the server answers 401 to a logged-in request. */
@RunWith(RobolectricTestRunner.class)
public class CookieExpiredTest {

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
    public void expiredLoginShowsOnePromptAndTheOpenSettingsShowTheLoggedOutRows() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        ActivityController<SettingActivity> settings = AccountTest.openSettings();
        Screens.idleUntil("user/getUserAllAccount.json");
        StubServer.expireSessions();
        // back on the settings page, it asks for the accounts with the login that has ended; the app gets a new token after the 401
        settings.pause().resume();
        Screens.idleUntil("security/refreshToken.json");
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.code() == 401));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CookieExpireDialogActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<CookieExpireDialogActivity> prompt = Robolectric.buildActivity(CookieExpireDialogActivity.class, start).setup();

        // a second request failing with 401 at the same moment asks for the prompt again: Android hands that start to
        // the prompt on top (its launch mode), so one prompt shows
        EventCenter.fireEvent(new AuthService.CookieExpiredEvent());
        Screens.idle(1);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CookieExpireDialogActivity.class.getName(), again.getComponent().getClassName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(again.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        prompt.newIntent(again);

        AccountTest.tapOnScreen(prompt.get().getWindow().getDecorView(), "重新登录");
        Activity login = Screens.started();
        assertTrue(login instanceof LoginOrRegisterActivity);
        assertTrue("the prompt closes", prompt.get().isFinishing());
        // the settings page still open behind shows the logged-out rows
        View page = settings.get().getWindow().getDecorView();
        assertNotNull(Screens.waitShown(page, "登录"));
        assertNull(TabsTest.shown(page, "退出登录"));
        assertNull(TabsTest.shown(page, "手机号"));
        assertNull(TabsTest.shown(page, "ID: 10001"));
    }
}
