/*
 * Runs the login screen under an application that first marks the build as the Huawei channel, so
 * the screen offers the HMS account sign-in. A device account is placed in HMSAgent. The test taps
 * the sign-in image and checks that the login request carries the account's union id and display
 * name. It also checks that a user cookie follows and that the login screen closes. Teardown
 * clears the device account again.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.stubserver.StubServer;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Huawei sign-in on the login screen of the Huawei channel's app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HuaweiSignInTest.HuaweiChannelApplication.class)
public class HuaweiSignInTest {

    /** The app as the Huawei channel builds it (its manifest's UMENG_CHANNEL meta-data). */
    public static class HuaweiChannelApplication extends TestKaDaApplication {
        @Override
        public void onCreate() {
            // The shadow package manager's mutable package info is changed, so the app reads the
            // channel from its own application info.
            ApplicationInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo;
            // A manifest without meta-data leaves this bundle null, so one is made before the
            // channel is put.
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            info.metaData.putString("UMENG_CHANNEL", "huawei");
            // The channel is set before super.onCreate(), so anything reading it during the app's
            // start sees it.
            super.onCreate();
        }
    }

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
        // Clears the device account, so no later test finds this one set.
        HMSAgent.Hwid.setDeviceAccount(null);
    }

    @Test
    public void huaweiAccountOfTheDeviceSignsIn() throws Exception {
        // The union id and display name given here are the values the login request is checked for
        // below.
        HMSAgent.Hwid.setDeviceAccount(new SignInHuaweiId("hw-open-1", "hw-union-1", "hw-token", "Huawei Mum", ""));
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.hwLoginLayout).isShown());
        // Runs the main looper's work posted for the next two seconds before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(login.findViewById(R.id.hwLoginImageView));
        Screens.idleUntil("huawei/login.json");
        StubServer.Received sent = StubServer.lastRequest("huawei/login.json");
        assertEquals(200, sent.code());
        assertEquals("hw-union-1", sent.params().get("unionId"));
        assertEquals("Huawei Mum", sent.params().get("disPlayName"));
        Screens.idleUntil("user/getUserDetail.json");
        assertNotNull(StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        // A finished login screen shows the sign-in completed and the screen handed control back.
        assertTrue(login.isFinishing());
    }
}
