/*
 * Starts the app through MainActivity against the stub server, then checks that the start asked
 * for AlarmService and that creating that service schedules alarms aimed at AlarmReceiver. The
 * server is started and reset before the test and stopped after it, so its request log begins
 * empty.
 */
package com.caldevio.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import com.caldevio.kada.Screens;
import com.caldevio.kada.main.receiver.AlarmReceiver;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new-user pushes: set as alarms once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void newUserPushesAreSetAsAlarmsAtStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil(null);
        // Android creates the service that the start asked for
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services come back one per call, in start order. The loop skips any that are not
        // AlarmService and ends at null once the queue is used up, which the assertion below then
        // reports.
        while (started != null && !AlarmService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the alarm service was started", started);
        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and only its onCreate runs; the alarms must already be set by then.
        Robolectric.buildService(AlarmService.class, started).create();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // the two pushes of res/raw/new_user_push, each to AlarmReceiver
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // The scheduled alarm's PendingIntent, read through its shadow, gives back the intent it
        // was made from, and so the component that the alarm will reach.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
