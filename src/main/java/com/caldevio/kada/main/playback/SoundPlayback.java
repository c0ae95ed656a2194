/*
 * The three-argument prepare chooses between a local file and the address; the Uri prepare then
 * replaces any earlier MediaPlayer with a new one that is prepared asynchronously. onPrepared sets
 * the prepared flag, and seek, pause, isPlaying and getCurrentPosition do nothing, or report not
 * playing, until it is set. Each MediaPlayer callback first checks that it comes from the current
 * player, so late callbacks from a released player are dropped. An error releases the player and
 * is reported to the listener as a completion.
 */
package com.caldevio.kada.main.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.download.SimpleFileDownloader;
import com.caldevio.logger.LogHelper;

import java.io.File;

/**
 * Plays one sound with a MediaPlayer. A sound from the net is played from its local copy when
 * there is one; otherwise it streams, and a copy is downloaded for the next time.
 */
public class SoundPlayback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "SoundPlayback";

    public interface Listener {
        void handlePrepared(SoundPlayback soundPlayback);

        void handleCompletion(SoundPlayback soundPlayback);
    }

    public interface PlayBackListener extends Listener {
        void handlePause(SoundPlayback soundPlayback);
    }

    private MediaPlayer mediaPlayer;
    private Listener listener;
    private boolean prepared;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPlayBackListener(PlayBackListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the sound at url, from localPath when that file is there.
     */
    public void prepare(Context context, String url, String localPath) {
        // isFile is false for a directory or a missing path, so in both cases the sound is
        // streamed from url instead.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            prepare(context, Uri.fromFile(new File(localPath)));
            return;
        }
        prepare(context, Uri.parse(url));
        // Streaming starts before the copy is requested. A copy is saved only when localPath is
        // set and the address starts with "http", which also matches "https".
        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            saveCopy(url, localPath);
        }
    }

    public void prepare(Context context, Uri uri) {
        // Releasing first keeps a single MediaPlayer. The old player's pending callbacks then fail
        // the mp == mediaPlayer checks.
        releaseMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(context.getApplicationContext(), uri);
            // Returns at once. Until onPrepared runs, prepared stays false, so a seek or play in
            // that window is ignored rather than queued.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "prepare err", e);
            // After a failed setup, mediaPlayer is null and the listener is told nothing, because
            // no callback will come.
            releaseMediaPlayer();
        }
    }

    private void saveCopy(final String url, final String localPath) {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                try {
                    new SimpleFileDownloader(url, localPath, false, null).download();
                } catch (Exception e) {
                    LogHelper.e(TAG, "save copy err", e);
                }
            }
        }, "SoundPlaybackCopy");
    }

    /**
     * Plays from the start.
     */
    public void playFromBegin() {
        seek(0);
    }

    /**
     * Plays from the position, in milliseconds.
     */
    public void seek(int position) {
        if (mediaPlayer != null && prepared) {
            // Seeking is followed by start, so seek(0) both rewinds and plays, even from a paused
            // state.
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // handlePause fires only when something was really playing and the listener was set
            // through setPlayBackListener as a PlayBackListener.
            if (listener instanceof PlayBackListener) {
                ((PlayBackListener) listener).handlePause(this);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Position in milliseconds.
     */
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void releaseMediaPlayer() {
        // Cleared before the release, so the getters report not playing even if reset or release
        // throws.
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "release err", e);
            }
            // Nulled even when reset or release threw, so the next prepare always builds a new
            // player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stale player from an earlier prepare can't mark the current one prepared.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (listener != null) {
            listener.handlePrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.handleCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.e(TAG, "play err " + what + "," + extra);
        // This must be read before releaseMediaPlayer nulls the field, or the comparison would
        // always fail.
        boolean current = mp == mediaPlayer;
        releaseMediaPlayer();
        if (current && listener != null) {
            listener.handleCompletion(this);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the listener hears one completion, not two.
        return true;
    }
}
