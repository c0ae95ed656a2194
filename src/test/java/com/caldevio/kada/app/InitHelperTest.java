/*
 * Checks the start-up jobs of KaDaApplication and of the first activity by their effects: the
 * stored channel, the crash handler, the image loaders, the version, the run count, and the event
 * bus registrations. The app's onCreate has already run when a test starts, so each test polls
 * until the work done on background threads shows, and only then asserts.
 */
package com.caldevio.kada.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.CrashHandler;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.ui.activity.SplashActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.stubserver.StubServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** KaDaApplication's onCreate runs InitHelper's process flow; the first activity runs its activity flow. */
@RunWith(RobolectricTestRunner.class)
public class InitHelperTest {

    /**
     * The preferences service, looked up by its registered name through the app's service proxy.
     */
    private static PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    /**
     * Polls the run count every 20 ms, at most 100 times (about two seconds), and then asserts
     * even if it is still zero. A count of exactly 1 shows the counting job ran once in this
     * test's process.
     */
    @Test
    public void processFlowRunsEachJobAtStart() throws Exception {
        // the flow waits for its key jobs only; the others finish on the daemon pool
        for (int i = 0; i < 100 && Settings.getInstance().getRunTimes() == 0; i++) {
            Thread.sleep(20);
        }
        KaDaApplication app = (KaDaApplication) RuntimeEnvironment.getApplication();
        assertEquals(AppUtils.getChannelData(app), prefs().getString("KEY_CHANNEL"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(AppUtils.getVersionName(), KaDaApplication.APP_VERSION);
        assertEquals(1, Settings.getInstance().getRunTimes());
    }

    /**
     * Builds SplashActivity, then runs up to 60 rounds of 100 ms of looper time plus 30 ms of real
     * sleep, until the device id request reaches the server.
     */
    @Test
    public void firstActivityRunsTheActivityFlow() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            for (int i = 0; i < 60 && StubServer.lastRequest("security/awardUserDeviceId.json") == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            EventBus bus = EventBus.getDefault();
            // The medal and tracking services must be subscribed on the default EventBus once the
            // activity flow has run.
            assertTrue(bus.isRegistered(ServiceProxyFactory.getProxy().getService("medal_manager")));
            assertTrue(bus.isRegistered(ServiceProxyFactory.getProxy().getService("user_track")));
        } finally {
            // Stopped even when an assertion fails, so the next test can bind the same port.
            StubServer.stop();
        }
    }
}
