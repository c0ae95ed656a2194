package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.download.KdDownloadService;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.storyplayer.IStoryPlayer;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;
import com.caldevio.stubserver.StubServer;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloading a story, its place in the list of downloads, and playing it offline. */
@RunWith(RobolectricTestRunner.class)
public class StoryDownloadTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        BookReadingTest.bindable(KdDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The shown cover of the downloads list that holds an item, or null. */
    private static View shownItem(View view) {
        if (view.isShown() && view.getTag(R.id.view_holder_item) != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownItem(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStoryDownloadsPlaysOfflineAndShowsInTheDownloads() throws Exception {
        IStoryPlayer player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // 3004 may be listened to (and so downloaded) before its collection is bought
        StoryPlayerActivity.start(home, 3004L);
        StoryPlayerActivity screen = Robolectric.buildActivity(StoryPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BookReadingTest.idle(3);
        StubServer.reset();
        screen.findViewById(R.id.download).performClick();
        for (int i = 0; i < 20 && !DownloadManager.getInstance().isStoryDownloadFinished(3004L); i++) {
            BookReadingTest.idle(1);
        }
        BookReadingTest.idle(1);
        assertTrue(DownloadManager.getInstance().isStoryDownloadFinished(3004L));
        assertNotNull(StubServer.lastRequest("files/audio/tone_a.wav"));
        // kept where the player's local source reads it
        assertTrue(new File(MediaServer.cachedFilePathForStory(StubServer.baseUrl() + "files/audio/tone_a.wav", 3004L, 1)).length() > 0);
        assertTrue(screen.findViewById(R.id.download).isSelected());
        screen.finish();

        // the network goes: the story tab's download button lists the story, and a tap plays the downloaded copy
        DownloadTest.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(home, MainActivity.class)).setup().get();
        BookReadingTest.idle(2);
        main.findViewById(R.id.listen_icon).performClick();
        BookReadingTest.idle(2);
        main.findViewById(R.id.btn_download).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        BookReadingTest.idle(2);
        View item = shownItem(list.getWindow().getDecorView());
        assertEquals(3004, ((StoryInfo) item.getTag(R.id.view_holder_item)).getStoryId());
        item.performClick();
        BookReadingTest.idle(1);
        next = shadowOf(list).getNextStartedActivity();
        screen = Robolectric.buildActivity(StoryPlayerActivity.class, next).setup().get();
        BookReadingTest.idle(3);
        assertEquals("Tiger Learns to Count", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.play_control).performClick();
        for (int i = 0; i < 20 && !player.isPlaying(); i++) {
            BookReadingTest.idle(1);
        }
        assertTrue(player.isPlaying());
    }
}
