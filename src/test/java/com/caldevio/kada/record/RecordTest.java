package com.caldevio.kada.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.InetAddresses;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.main.ui.activity.TitleWebViewActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.record.view.ConfirmPublishDialog;
import com.caldevio.kada.record.view.MyProgressBar;
import com.caldevio.kada.record.view.PublishSuccessDialog;
import com.caldevio.stubserver.StubServer;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Reciting a story's original audio on the recording screen and publishing the recording, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordTest.Microphone.class, RecordTest.NumericAddresses.class})
public class RecordTest {

    /** The device's microphone: a child reading aloud (a tone of the data set) at a steady level. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private String output;

        @Implementation
        @Override
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            output = path;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("server-data/files/audio/tone_c.wav");
                 FileOutputStream out = new FileOutputStream(output)) {
                out.write(in.readAllBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Implementation
        protected int getMaxAmplitude() {
            return 8000;
        }
    }

    /**
     * Android's own test of an address literal: under Robolectric it resolves the name, so the OSS endpoint's host
     * name would count as an IP address.
     */
    @Implements(InetAddresses.class)
    public static class NumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}") || address.contains(":");
        }
    }

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void recordingOfAStorysOriginalAudioIsPublished() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // the recording page of story 3001's original audio, as the openrecord link opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, RecordFragment.class.getName())
                .putExtra(FragmentHolderActivity.EXTRA_PARAM_DATA, 3001);
        Screens.step();
        FragmentHolderActivity screen = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // the story's one-second sound
        assertNotNull(Screens.waitShown(root, "00:01"));
        assertEquals("3001", StubServer.lastRequest("activity/showOriginAudio.json").params().get("originalId"));
        // a best time set on the shown recording bar asks for the redraw that shows its marker
        MyProgressBar bar = screen.findViewById(R.id.record_seekbar);
        shadowOf(bar).clearWasInvalidated();
        bar.setIndicatorLocation(30000);
        assertTrue(shadowOf(bar).wasInvalidated());

        // the fresh page's start, then 35 s of reciting
        Screens.tap(screen.findViewById(R.id.start_record));
        TextView time = screen.findViewById(R.id.tv_record_time);
        Screens.until(() -> seconds(time) >= 35);
        int seconds = seconds(time);
        assertTrue(time.getText().toString(), seconds >= 35);

        // the recording pauses (its control at the foot of the page), then the original audio plays
        Screens.tap(scrolled(screen.findViewById(R.id.record_start)));
        Screens.tap(scrolled(screen.findViewById(R.id.play_cover)));
        SeekBar seekBar = screen.findViewById(R.id.small_screen_seekbar);
        Screens.until(() -> seekBar.getProgress() > 0);
        assertNotNull(StubServer.lastRequest("files/audio/tone_a.wav"));
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(seconds, seconds(time));

        Screens.tap(scrolled(screen.findViewById(R.id.btn_publish)));
        // the dialog's confirm
        Screens.tap(shown(ConfirmPublishDialog.class, null).getWindow().getDecorView(), "确定");
        Dialog published = shown(PublishSuccessDialog.class, null);

        // the recording went to the stand-in's OSS with the STS credentials, and OSS called the app server back
        assertNotNull(StubServer.lastRequest("oss/awardSTS.json").cookies().get(StubServer.USER_COOKIE));
        StubServer.Received callback = StubServer.lastRequest("activity/mCallback.json");
        assertEquals("3001", callback.params().get("originalId"));
        assertEquals(String.valueOf(seconds), callback.params().get("duration"));
        String object = callback.params().get("filename");
        assertTrue(object, object.startsWith(callback.params().get("userId") + "/audio/") && object.endsWith(".mp3"));
        StubServer.Received upload = StubServer.lastRequest(object);
        assertEquals("PUT", upload.method());
        assertEquals(200, upload.code());
        // what was stored is what the microphone recorded
        try (InputStream heard = RecordTest.class.getClassLoader().getResourceAsStream("server-data/files/audio/tone_c.wav");
             InputStream stored = new URL(StubServer.baseUrl() + object).openStream()) {
            assertArrayEquals(heard.readAllBytes(), stored.readAllBytes());
        }
        assertTrue(published.isShowing());
        // it says the recording is published; its contest choice opens the contest page of this recording
        assertNotNull(TabsTest.shown(published.getWindow().getDecorView(), "朗诵发布成功！"));
        Screens.tap(published.getWindow().getDecorView(), "参加比赛");
        Intent contest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TitleWebViewActivity.class.getName(), contest.getComponent().getClassName());
        String page = contest.getStringExtra("key_url");
        assertTrue(page, page.matches(".*/activity/audio\\.htm#/form/3001/[0-9]+"));

        // recited and published again: its share choice shares the recording (the share board of its platforms)
        Screens.tap(scrolled(screen.findViewById(R.id.record_start)));
        Screens.until(() -> seconds(time) >= 35);
        Screens.tap(scrolled(screen.findViewById(R.id.record_start)));
        Screens.tap(scrolled(screen.findViewById(R.id.btn_publish)));
        Screens.tap(shown(ConfirmPublishDialog.class, published).getWindow().getDecorView(), "确定");
        Screens.tap(shown(PublishSuccessDialog.class, published).getWindow().getDecorView(), "分享朗诵");
        assertNotNull(TabsTest.shown(shown(AlertDialog.class, published).getWindow().getDecorView(), "微信"));
    }

    /** The dialog of the type that the step opened (not the earlier one), once it shows laid out in its window. */
    private static Dialog shown(Class<? extends Dialog> type, Dialog earlier) throws Exception {
        Screens.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().isLaidOut());
        assertTrue(type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    /** The control, its page scrolled as a user scrolls it to bring the control into the window. */
    private static View scrolled(View control) throws Exception {
        View page = control;
        while (!(page instanceof ScrollView)) {
            page = (View) page.getParent();
        }
        Rect shown = new Rect();
        control.getDrawingRect(shown);
        ((ScrollView) page).offsetDescendantRectToMyCoords(control, shown);
        page.scrollTo(0, Math.max(0, shown.bottom - page.getHeight()));
        Screens.idle(1);
        return control;
    }

    /** The seconds a time label shows (mm:ss), or 0 while it shows none. */
    private static int seconds(TextView time) {
        String shown = time.getText().toString();
        return shown.matches("\\d\\d:\\d\\d") ? Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3)) : 0;
    }
}
