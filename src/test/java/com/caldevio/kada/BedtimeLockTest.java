package com.caldevio.kada;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.kada.main.ui.activity.SleepActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerService;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The bedtime lock of the settings' sleep time, opened by the use-time rules when the child opens a book. */
@RunWith(RobolectricTestRunner.class)
public class BedtimeLockTest {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        ShadowChoreographer.setPaused(true);
        BookReadingTest.playableSounds();
    }

    @After
    public void stop() {
        StubServer.stop();
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void bedtimeLockShowsInTheSleepTimeTheSettingsSwitchedOn() throws Exception {
        // the device is where it is 22:xx now: inside the settings' sleep time (21:00 to 7:00)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        int offset = Math.floorMod(22 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        SettingActivity settings = AccountTest.openSettings().get();
        AccountTest.tapOnScreen(settings.findViewById(R.id.unEnabledView).findViewById(R.id.textView));

        // the child opens a book: the bedtime screen shows instead, until 7:00
        BookReadingTest.bindable(BookPlayerService.class);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookPlayerActivity.start(home, 1001L);
        Robolectric.buildActivity(BookPlayerActivity.class, AccountTest.started(BookPlayerActivity.class)).setup();
        ActivityController<SleepActivity> lock = Robolectric.buildActivity(SleepActivity.class,
                AccountTest.started(SleepActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String left = ((TextView) lock.get().findViewById(R.id.timeTextView)).getText().toString();
        assertTrue(left, left.matches("[89]:\\d\\d:\\d\\d"));
        // back does not leave it
        lock.get().onBackPressed();
        assertFalse(lock.get().isFinishing());

        // the lock the child left by leaving the app is shown again on return to a book
        lock.pause().stop().destroy();
        BookPlayerActivity.start(home, 1001L);
        Robolectric.buildActivity(BookPlayerActivity.class, AccountTest.started(BookPlayerActivity.class)).setup();
        AccountTest.started(SleepActivity.class);
    }

}
