package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.dialog.CookieExpireDialogActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void expiredLoginShowsThePromptOnTheMainScreen() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before
        }
        StubServer.expireSessions();
        // the user home tab asks the server with the login that has ended
        main.findViewById(R.id.avatar).performClick();
        Screens.idleUntil("conf/getDiscoveryList.json");
        assertEquals(401, StubServer.lastRequest("conf/getDiscoveryList.json").code());
        CookieExpireDialogActivity prompt = Robolectric.buildActivity(CookieExpireDialogActivity.class,
                AccountTest.started(CookieExpireDialogActivity.class)).setup().get();
        prompt.findViewById(R.id.icon_left).performClick();
        AccountTest.started(com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity.class);
    }

}
