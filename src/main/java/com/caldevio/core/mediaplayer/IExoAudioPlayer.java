package com.caldevio.core.mediaplayer;

import android.net.Uri;

/**
 * State values are not contiguous: 4 is skipped. Compare against the named constants, not numeric
 * ranges.
 */
public interface IExoAudioPlayer {
    /**
     * The player is idle, possibly because it needs to be prepared.
     */
    int STATE_IDLE = 0;
    /** The player is actively playing. */
    int STATE_PLAYING = 1;
    /** The player has been released. */
    int STATE_RELEASED = 2;
    /** The player is preparing to play. */
    int STATE_PREPARING = 3;
    /** The player is paused. */
    int STATE_PAUSED = 5;
    /**
     * Marker for ints holding one of the state constants above. It declares no retention or
     * allowed values itself.
     */
    @interface PlayerState {}
    /** Starts or resumes playback. */
    void start();
    void pause();
    /** Releases the player. */
    void release();
    boolean isPrepared();
    boolean isBuffering();
    boolean isSeeking();

    boolean isPlaying();
    boolean isPaused();
    boolean isEnd();
    boolean isBusy();

    long getCurrentPosition();
    long getDuration();

    void prepare(String path);
    void prepare(Uri uri);
    void prepare(int resId);

    void seekTo(long time);

    void silence(boolean on);

    void addListener(IExoAudioPlayerListener listener);

    void removeListener(IExoAudioPlayerListener listener);

}
