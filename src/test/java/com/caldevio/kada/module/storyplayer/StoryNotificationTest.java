/*
 * Checks that playing a story runs `StoryPlayerService` in the foreground with a notification, and
 * that pausing leaves the foreground. Setup creates and starts the service through Robolectric and
 * registers its binder with the shadow application, so the player's `bindService` reaches this
 * same instance and its shadow records what the app posts. The test reads the manifest's requested
 * permissions, opens the player for story 3004, plays it, and inspects the notification's channel,
 * title view and content intent before pausing.
 */
package com.caldevio.kada.module.storyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.stubserver.StubServer;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A story plays on the player screen with its notification, and pauses. */
@RunWith(RobolectricTestRunner.class)
public class StoryNotificationTest {

    /**
     * This is the instance the app binds to, kept here so the test can read its foreground
     * notification and state.
     */
    private StoryPlayerService service;

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        // Android's side of the player's startService and bindService
        Application app = RuntimeEnvironment.getApplication();
        // `startCommand(0, 1)` calls `onStartCommand` with flags 0 and start id 1, as a
        // `startService` call would.
        service = Robolectric.buildService(StoryPlayerService.class).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(new Intent(app, StoryPlayerService.class));
        // Any `bindService` with an intent equal to this one receives this binder instead of
        // creating another service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StoryPlayerService.class),
                new ComponentName(app, StoryPlayerService.class), binder);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void storyPlaysWithItsNotificationWhichOpensTheAppAndPauseTakesItAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a foreground service needs the permission from Android 9 (the manifest's target SDK is 28)
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The permission must appear among those the manifest requests.
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.FOREGROUND_SERVICE));

        // as RedirectHelper opens a story item's link kada://openstory?storyId=3004 (it may be listened to before its collection is bought)
        StoryPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 3004L);
        StoryPlayerActivity screen = (StoryPlayerActivity) Screens.started();
        Screens.idleUntil("key/getSecurityKey.json");
        assertEquals("Tiger Learns to Count", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.idleUntil("model/startStory.json");
        // The play control is selected while the story plays.
        assertTrue(screen.findViewById(R.id.play_control).isSelected());

        // This is null when `startForeground` was never called.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull("the player runs in the foreground with its notification", shown);
        // from Android 8 a notification without a channel of the app is not shown
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel id that the `NotificationManager` does not know returns null here.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Inflates the notification's remote views into a real view, so its texts can be read.
        View content = shown.contentView.apply(app, null);
        assertEquals("Tiger Learns to Count", ((TextView) content.findViewById(R.id.tv_notification_des)).getText().toString());
        // The pending intent's saved intent shows which screen a tap on the notification opens.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.idle(10);
        assertFalse(screen.findViewById(R.id.play_control).isSelected());
        // This is true once the service has called `stopForeground`.
        assertTrue("a pause takes the notification away", shadowOf(service).isForegroundStopped());
    }
}
