/*
 * Drives the app under Robolectric against a local stub server to check that a story can be
 * downloaded and then played offline. A logged-in user opens the player of a subscribed
 * collection's story and taps download. The test then waits until the download manager reports
 * story 3002 finished and the button is selected, and checks that the audio was stored at the
 * media server's cached path for that story. With the network gone, the listen tab's download
 * button opens a list whose first shown item must hold story 3002, and tapping it must play that
 * story.
 */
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
import com.caldevio.kada.main.ui.story.StoryCollectionsTest;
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

/** Downloading a story of a subscribed collection, its place in the list of downloads, and playing it offline. */
@RunWith(RobolectricTestRunner.class)
public class StoryDownloadTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        BookReadingTest.bindable(KdDownloadService.class);
        // Storage permissions are granted up front so the downloaded audio can be written and read
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The shown cover of the downloads list that holds an item, or null. */
    private static View shownItem(View view) {
        // Depth-first search in child order; a shown view that carries a view-holder tag is
        // returned before any of its children are looked at.
        if (view.isShown() && view.getTag(R.id.view_holder_item) != null) {
            return view;
        }
        // The instanceof test in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownItem(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the looper until the player screen shows the title of the story it has taken. */
    private static void waitTitle(Activity screen) throws Exception {
        TextView title = (TextView) screen.findViewById(R.id.title);
        Screens.until(() -> title.getText().length() != 0);
        // The assertion fails the test if the wait ends with the title still empty.
        assertTrue(title.getText().length() > 0);
    }

    @Test
    public void aSubscribedCollectionsStoryDownloadsFromItsPlayerShowsInTheDownloadsAndPlaysOffline() throws Exception {
        // The player is bound before anything plays so the final check can ask it which story is
        // playing.
        IStoryPlayer player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // a story of the free collection 4001, subscribed on its page, downloads from its player
        StoryPlayerActivity screen = (StoryPlayerActivity) StoryCollectionsTest.playerOfSubscribedStory("Sleepy Bear");
        waitTitle(screen);
        Screens.tap(screen.findViewById(R.id.download));
        // Polls up to 200 idle steps and waits on both the manager's finished flag and the
        // button's selected state, so neither later check can race the other.
        for (int i = 0; i < 200 && !(DownloadManager.getInstance().isStoryDownloadFinished(3002L)
                && screen.findViewById(R.id.download).isSelected()); i++) {
            Screens.idle(1);
        }
        // After the loop, these assertions turn a wait that ran out into a failure.
        assertTrue(DownloadManager.getInstance().isStoryDownloadFinished(3002L));
        // The stub server must have received the request for the story's audio file.
        assertNotNull(StubServer.lastRequest("files/audio/tone_c.wav"));
        // kept where the player's local source reads it
        assertTrue(new File(MediaServer.cachedFilePathForStory(StubServer.baseUrl() + "files/audio/tone_c.wav", 3002L, 1)).length() > 0);
        assertTrue(screen.findViewById(R.id.download).isSelected());
        screen.finish();

        // the network goes: the story tab's download button lists the story, and a tap plays the downloaded copy
        DownloadTest.offline();
        // The main screen is built only after going offline, so its tabs load without the network.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.tap(main.findViewById(R.id.listen_icon));
        Screens.until(() -> main.findViewById(R.id.btn_download) != null && main.findViewById(R.id.btn_download).isShown());
        Screens.tap(main.findViewById(R.id.btn_download));
        Activity list = Screens.started();
        // The item is searched for again on the next line because the wait keeps no result.
        Screens.until(() -> shownItem(list.getWindow().getDecorView()) != null);
        View item = shownItem(list.getWindow().getDecorView());
        // The view-holder tag holds the StoryInfo bound to that row.
        assertEquals(3002, ((StoryInfo) item.getTag(R.id.view_holder_item)).getStoryId());
        Screens.tap(item);
        screen = (StoryPlayerActivity) Screens.started();
        waitTitle(screen);
        Screens.tap(screen.findViewById(R.id.play_control));
        // Checks the story through the player bound at the start.
        StoryCollectionsTest.waitPlaying(player, 3002L);
    }
}
