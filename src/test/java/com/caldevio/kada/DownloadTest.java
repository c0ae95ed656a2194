/*
 * Tests that book 1001 downloads from the book player and then opens and plays with no network.
 * Setup starts and resets the stub server, prepares sound playback and the download service binder
 * through BookReadingTest helpers, and grants storage permissions. The test binds the player
 * service first, so it can later check playback. Next it opens the player from a bare activity,
 * taps download and polls until DownloadManager reports the book finished. offline() then removes
 * both the device network and the server before the book is opened again.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import com.caldevio.download.KdDownloadService;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerService;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.bookplayer.IBookPlayer;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloading a book and reading it offline (each test class runs in a process of its own, as each launch of the app does). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        BookReadingTest.bindable(KdDownloadService.class);
        // Storage permissions are granted up front, so writing the downloaded files needs no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** No network: the device reports none and the server is gone. */
    static void offline() {
        // Stopping the server means any request the offline open still makes cannot be answered.
        StubServer.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report the device as having no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void aBookDownloadsAndReadsOffline() throws Exception {
        // The player comes from the bound service's binder, so playback can be polled after the
        // offline open.
        IBookPlayer player = ((BookPlayerService.ServiceBinder) BookReadingTest.bindable(BookPlayerService.class)).getMediaPlayer();
        // A plain activity serves as the caller: start() needs a context, and its shadow records
        // the intent to build the player screen from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookPlayerActivity.start(home, 1001L);
        BookPlayerActivity screen = Robolectric.buildActivity(BookPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BookReadingTest.idle(3);
        StubServer.reset();
        Screens.tap(screen.findViewById(R.id.download_portrait));
        // Polls for at most 20 idle rounds and stops early once the download is reported finished.
        for (int i = 0; i < 20 && !DownloadManager.getInstance().isBookDownloadFinished(1001L); i++) {
            BookReadingTest.idle(1);
        }
        // One more round lets the screen react to the finished download before isDownloaded() is
        // checked.
        BookReadingTest.idle(1);
        assertTrue(DownloadManager.getInstance().isBookDownloadFinished(1001L));
        assertNotNull(StubServer.lastRequest("files/audio/book.wav"));
        assertTrue(screen.isDownloaded());
        // Finishing the screen makes the second start build a fresh player that must read the
        // downloaded copy.
        screen.finish();

        // the network goes: the book opens again from its downloaded copy and reads aloud
        offline();
        BookPlayerActivity.start(home, 1001L);
        screen = Robolectric.buildActivity(BookPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BookReadingTest.idle(3);
        assertTrue(screen.isDownloaded());
        // its pages, its question page (downloaded with it) and the last page
        assertEquals("1/5", ((TextView) screen.findViewById(R.id.page_indicator)).getText().toString());
        Screens.tap(screen.getWindow().getDecorView(), "开始阅读");
        // Playback starts asynchronously after the tap, so the player is polled for up to 20
        // rounds.
        for (int i = 0; i < 20 && !player.isPlaying(); i++) {
            BookReadingTest.idle(1);
        }
        assertTrue(player.isPlaying());
    }
}
