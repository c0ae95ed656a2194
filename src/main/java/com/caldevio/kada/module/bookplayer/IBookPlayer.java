/*
 * Playback contract that the book player service hands out through its binder. Callers prepare a
 * source, control it with start, pause, seekTo and silence, query its state, register listeners,
 * and read back the source id and version from the last prepare.
 */
package com.caldevio.kada.module.bookplayer;

import com.caldevio.core.mediaplayer.IExoAudioPlayerListener;

public interface IBookPlayer {
    void prepare(String url, long sourceId, long bookId, int sourceVersion, String localAppPath);

    void start();

    void seekTo(long mil);

    void pause();

    void silence(boolean silence);

    long getCurrentPosition();

    void release();

    boolean isPrepared();

    boolean isEnd();

    boolean isPlaying();

    boolean isPaused();

    boolean isBusy();

    boolean isBuffering();

    boolean isSeeking();

    void addListener(IExoAudioPlayerListener listener);

    void removeListener(IExoAudioPlayerListener listener);

    long sourceId();

    int sourceVersion();

}
