/*
 * Drives the app's video list and video player screens under Robolectric against the StubServer,
 * which each test starts and resets before it runs and stops afterwards. Each test opens the list
 * page through FragmentHolderActivity, waits for its list request, taps entries through the
 * Screens helpers, and then checks both the requests the server received and what the screens
 * show. playTapped gives the player its surface itself by running the surface holder's callbacks,
 * as Android would once the screen is laid out, so the video view has something to play on.
 */
package com.caldevio.kada.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.View;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.common.FragmentHolderActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.video.player.MyVideoView;
import com.caldevio.kada.video.player.VideoPlayerProgressBar;
import com.caldevio.stubserver.StubServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

/** The video list and the video player screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
    }

    @After
    public void stop() {
        // Stopping here lets the next test's @Before start the server again on the same
        // DEFAULT_PORT.
        StubServer.stop();
    }

    @Test
    public void videoTappedInTheVideoListPlays() throws Exception {
        VideoPlayActivity player = playTapped();
        MyVideoView videoView = (MyVideoView) player.findViewById(R.id.video_view);
        // The key and playlist checks below depend on the description request having been made and
        // on the extra idle time that follows it.
        Screens.idleUntil("video/getDescript.json");
        BookReadingTest.idle(3);

        // The tapped entry 小星星 must have been asked for by id 7001.
        assertEquals("7001", StubServer.lastRequest("video/getDescript.json").params().get("videoId"));
        assertNotNull("the video's key", StubServer.lastRequest("key/getSecurityKey.json"));
        // the playlist the player is handed: the stand-in's clip, with the key line pointing at the key file beside it
        String m3u8 = new String(Files.readAllBytes(new File(FileCachePaths.getVideoDir(), "video.m3u8").toPath()), "UTF-8");
        assertTrue(m3u8, m3u8.contains("#EXT-X-KEY:METHOD=AES-128-ECB,URI=video_AESST.key"));
        assertTrue(m3u8, m3u8.contains(StubServer.baseUrl() + "files/video/clip.ts"));
        assertTrue(videoView.isPlaying());
        // A position above 0 shows that playback advanced during the idle time, not only that play
        // was requested.
        assertTrue(videoView.getCurrentPosition() > 0);
        VideoPlayerProgressBar bar = (VideoPlayerProgressBar) player.findViewById(R.id.progress_bar);
        assertTrue(bar.isShown());
        // The play button counts as selected while the video plays.
        assertTrue(bar.findViewById(R.id.play_btn).isSelected());
        // the list below the player shows the video's description and the others to watch next
        assertNotNull(Screens.waitShown(player.getWindow().getDecorView(), "两只老虎"));
    }

    @Test
    public void categoryTappedInTheVideoListListsItsVideos() throws Exception {
        View category = Screens.waitShown(videoList(), "动画");
        // The tap goes to the cover view in the same item as the 动画 label, found through the
        // label's parent, not to the label itself.
        Screens.tap(((View) category.getParent()).findViewById(R.id.cover));
        Activity categoryScreen = Screens.started();
        Screens.idleUntil("video/getList.json");
        // Category 动画 is expected to be requested with categoryId 2.
        assertEquals("2", StubServer.lastRequest("video/getList.json").params().get("categoryId"));
        View root = categoryScreen.getWindow().getDecorView();
        assertNotNull("the category's video", Screens.waitShown(root, "小熊过河"));
        // 小星星 is shown on the main list, so its absence here shows that this screen lists only the
        // chosen category.
        assertNull("another category's video", TabsTest.shown(root, "小星星"));
    }

    @Test
    public void onWifiTheVideoWaitsForContinuePlay() throws Exception {
        // a connection that is up and not mobile: the player's start pauses the video and asks
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the type TYPE_WIFI, subtype 0, available true and
        // state CONNECTED, which gives a network that is up and not mobile.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MyVideoView videoView = (MyVideoView) playTapped().findViewById(R.id.video_view);
        // This waits until the newest dialog is the Wi-Fi prompt, which only appears after the
        // player has started.
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof VideoPlayFragment.WifiChangedDlg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View continuePlay = Screens.waitShown(dialog.getWindow().getDecorView(), "继续播放");
        // The stop choice must be reachable inside the dialog's window, not merely present
        // somewhere in its view tree.
        assertTrue("停止播放 in the window too", Screens.reachable(TabsTest.shown(dialog.getWindow().getDecorView(), "停止播放")));
        // While the prompt shows, the video stays paused.
        assertFalse(videoView.isPlaying());
        Screens.tap(continuePlay);
        assertFalse(dialog.isShowing());
        assertTrue(videoView.isPlaying());
    }

    /** The video list page, as ActivityNavigator opens it (VideoFragment.showFragment), once its list has loaded. */
    private View videoList() throws Exception {
        // With no EXTRA_PARAM_DATA, the list opens with no category chosen.
        Intent list = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, VideoFragment.class.getName());
        Screens.step();
        FragmentHolderActivity listScreen = Robolectric.buildActivity(FragmentHolderActivity.class, list).setup().get();
        // This returns only once the list request has reached the server, so callers can wait for
        // its entries.
        Screens.idleUntil("video/getList.json");
        return listScreen.getWindow().getDecorView();
    }

    /** The video list's video tapped: the player. */
    private VideoPlayActivity playTapped() throws Exception {
        View root = videoList();
        assertNotNull("a category of the data set", Screens.waitShown(root, "动画"));
        View name = Screens.waitShown(root, "小星星");
        assertNotNull("a video of the data set", name);
        Screens.tap(name);
        // The screen started by the tap must be the player, or this cast fails.
        VideoPlayActivity player = (VideoPlayActivity) Screens.started();
        // Android gives the video view its surface once the screen is laid out
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(
                player.findViewById(R.id.video_view))).getFakeSurfaceHolder();
        // Each registered callback is told that the surface now exists, just as the platform would
        // tell it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return player;
    }
}
