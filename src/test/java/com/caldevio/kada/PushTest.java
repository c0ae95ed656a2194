/*
 * Checks, under Robolectric against the local StubServer, that after a login the app sends the
 * server its push token and device id, and that a push message posts a notification whose tap
 * routes its link to the talent plan screen. Each test starts the server before it and stops it
 * after. Screens.step and Screens.idleUntil advance the main looper until the expected request
 * arrives. The first notification test fakes a running task with the main screen on top. The last
 * one fakes none, and the notification must still show.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.caldevio.core.service.UmengPushService;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.stubserver.StubServer;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the push client's id reported to the server, and a push message's notification opening its link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void server() throws Exception {
        // Each test runs against the server on its default port, and reset follows start, so the
        // requests recorded for this test are the only ones its waits and lastRequest read.
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        // Stopping after each test lets the next test's start begin a fresh server on the same
        // port.
        StubServer.stop();
    }

    @Test
    public void pushClientIdReachesTheServerAfterLogin() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // the client reports its id ten seconds after a login
        Screens.step();
        // idleUntil runs up to 200 rounds of 100 ms on the looper clock, which is 20 s, enough for
        // the ten-second delay. It then runs 10 more rounds, and it counts only requests made
        // after the step.
        Screens.idleUntil("device/addDeviceInfo.json");
        StubServer.Received sent = StubServer.lastRequest("device/addDeviceInfo.json");
        assertNotNull(sent);
        assertEquals(200, sent.code());
        // The value arrives with its JSON quotes, so it must be a quote, 32 lowercase hex digits,
        // then a quote. The value itself is the failure message, so a mismatch shows what came.
        assertTrue(sent.params().get("deviceToken"), sent.params().get("deviceToken").matches("\"[0-9a-f]{32}\""));
        // The idfa parameter carries the application's DEVICE_ID constant unchanged.
        assertEquals(KaDaApplication.DEVICE_ID, sent.params().get("idfa"));
    }

    @Test
    public void pushMessageNotificationOpensItsLink() throws Exception {
        // The main screen is created first, so an activity exists for the faked running task to
        // name.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // With null, idleUntil skips its wait loop and only runs 10 rounds, which is 1 s of looper
        // clock.
        Screens.idleUntil(null);
        // the running tasks Android gives the app: the main screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The faked task's top activity is MainActivity, in this app's package.
        task.topActivity = new ComponentName(main, MainActivity.class);
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // From here the shadowed ActivityManager reports exactly this one task to any code that
        // asks for running tasks.
        shadowOf(am).setTasks(Collections.singletonList(task));

        Intent message = new Intent();
        // The title and text under body become the notification's title and text, and
        // extra.redirect_uri is the link its tap opens, as the assertions below check.
        message.putExtra("body", "{\"body\":{\"title\":\"Plan week 2\",\"text\":\"Seeds and stars\"},"
                + "\"extra\":{\"redirect_uri\":\"kada://opentalentplan\"}}");
        // handleIntent calls the service's onHandleIntent on this thread, so the notification is
        // posted before the next line runs.
        Robolectric.buildIntentService(UmengPushService.class, message).create().handleIntent();

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1; if it was posted under another id, this
        // returns null and the next assertion fails.
        Notification shown = shadowOf(nm).getNotification(1);
        assertNotNull("a notification is shown", shown);
        assertEquals("Plan week 2", shadowOf(shown).getContentTitle().toString());
        assertEquals("Seeds and stars", shadowOf(shown).getContentText().toString());

        // the tap
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Sending the content intent is what a tap does. The queue was cleared just before, so the
        // next started activity can only come from this tap.
        shown.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap opens RedirectActivity rather than the target screen, carrying the raw link as
        // its data.
        assertEquals(RedirectActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("kada://opentalentplan", tapped.getDataString());
        // Setting up RedirectActivity with the tapped intent makes it route the link, and the
        // screen it starts is read next.
        Robolectric.buildActivity(RedirectActivity.class, tapped).setup();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TalentPlanContentActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushArrivingWhileTheAppHasNoTaskIsStillShown() throws Exception {
        // the app runs only as a background service: Android gives it no running task
        Intent message = new Intent();
        // This is the same message shape with other text. No MainActivity is built and no tasks
        // are set, so the service finds no running task.
        message.putExtra("body", "{\"body\":{\"title\":\"Plan week 3\",\"text\":\"Moon and tides\"},"
                + "\"extra\":{\"redirect_uri\":\"kada://opentalentplan\"}}");
        // The service is driven directly, exactly as in the previous test.
        Robolectric.buildIntentService(UmengPushService.class, message).create().handleIntent();

        Context app = RuntimeEnvironment.getApplication();
        // The application context is used here, because this test creates no activity to ask for
        // the notification service.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull("a notification is shown", shown);
        assertEquals("Plan week 3", shadowOf(shown).getContentTitle().toString());
    }
}
