/*
 * Keeps one MediaPlayer at a time: load and play(Context, Uri) replace the old player and prepare
 * the new one asynchronously, and onPrepared then either starts it or tells the listener. The
 * prepared and playWhenPrepared flags carry that handoff, and setup and playback errors release
 * the player and call the single listener's onError.
 */
package com.caldevio.kada.main.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.caldevio.logger.LogHelper;

/**
 * Plays short tips and effects (a raw resource or file Uri) with a MediaPlayer.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioPlayer";

    /**
     * Callbacks of the player; a listener overrides the ones it needs.
     */
    public static abstract class AudioTipListener {
        /** The sound loaded with load() is ready; play() starts it. */
        public void onPrepared(AudioPlayer player) {
        }

        /** The sound played to its end. */
        public void onCompletion(AudioPlayer player) {
        }

        /** The sound started with play(Context, Uri) played to its end. */
        public void onComplete(AudioPlayer player) {
        }

        public void onError(AudioPlayer player) {
        }
    }

    private MediaPlayer mediaPlayer;
    private AudioTipListener listener;
    private boolean prepared;
    /**
     * Set when playing should begin as soon as preparation finishes; onPrepared then starts the
     * sound instead of calling the listener's onPrepared.
     */
    private boolean playWhenPrepared;

    public void setTipListener(AudioTipListener listener) {
        this.listener = listener;
    }

    /**
     * Same field as setTipListener; whichever is called last wins.
     */
    public void setListener(AudioTipListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the sound; the listener's onPrepared follows.
     */
    public void load(Context context, Uri uri) {
        open(context, uri, false);
    }

    /**
     * Plays the sound as soon as it is ready.
     */
    public void play(Context context, Uri uri) {
        open(context, uri, true);
    }

    /**
     * Starts the loaded sound.
     */
    public void play() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            // open() resets this flag to its own argument, so a play() made before load() is
            // dropped, while a play() after load() but before preparing ends starts the sound once
            // it is ready.
            playWhenPrepared = true;
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Rewinding after the pause makes the next play() start from the beginning; nothing
            // happens unless the sound is playing.
            mediaPlayer.seekTo(0);
        }
    }

    public void release() {
        prepared = false;
        playWhenPrepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "release err", e);
            }
            mediaPlayer = null;
        }
    }

    private void open(Context context, Uri uri, boolean playWhenReady) {
        release();
        playWhenPrepared = playWhenReady;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(context.getApplicationContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "open err", e);
            // Any setup failure frees the half-built player and tells the listener at once, before
            // open returns.
            release();
            if (listener != null) {
                listener.onError(this);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Calls from any player other than the current one are ignored.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (playWhenPrepared) {
            playWhenPrepared = false;
            mp.start();
        } else if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            // Both completion callbacks fire, onCompletion then onComplete, for loaded and
            // directly played sounds alike.
            listener.onCompletion(this);
            listener.onComplete(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.e(TAG, "play err " + what + "," + extra);
        release();
        if (listener != null) {
            listener.onError(this);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }
}
