/*
 * Implements IBookPlayer by forwarding playback to one ExoAudioPlayer created in the constructor,
 * and it remembers the source id and version from the last accepted prepare call. prepare sends
 * http URLs through MediaServer.prepareBook, together with the book cache path for that source id,
 * and hands other strings to the player unchanged. Every other control and state query is a direct
 * delegation to the wrapped player.
 */
package com.caldevio.kada.module.bookplayer;

import android.text.TextUtils;

import com.caldevio.core.mediaplayer.ExoAudioPlayer;
import com.caldevio.core.mediaplayer.IExoAudioPlayer;
import com.caldevio.core.mediaplayer.IExoAudioPlayerListener;
import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.service.BookService;

public class BookPlayerImpl implements IBookPlayer{
    private static final String TAG = "ExoAudioPlayer";

    private IExoAudioPlayer mediaPlayer;
    /**
     * These fields are written only by prepare when it gets a non-empty url. Until then,
     * sourceId() and sourceVersion() return 0.
     */
    private int mSourceVersion;
    private long mSourceId;

    public BookPlayerImpl() {
        mediaPlayer = new ExoAudioPlayer();
    }

    @Override
    public void prepare(String url, long sourceId, long bookId, int sourceVersion, String localAppPath) {
        // A null or empty url is ignored, so the stored source fields and the player's current
        // source are left as they were.
        if (!TextUtils.isEmpty(url)) {
            mSourceVersion = sourceVersion;
            mSourceId = sourceId;
            String realPath = url;
            if (url.contains("http://")) {
                // Whatever path MediaServer returns replaces the URL as the thing the player
                // prepares. The cache location is keyed by the source id stored just above.
                realPath = MediaServer.prepareBook(url, mSourceId, mSourceVersion, BookService.getBookCachePath(mSourceId), localAppPath);
            }
            mediaPlayer.prepare(realPath);
        }

    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void seekTo(long mil) {
        mediaPlayer.seekTo(mil);
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void silence(boolean silence) {
        mediaPlayer.silence(silence);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public boolean isPrepared() {
        return  mediaPlayer.isPrepared();
    }

    @Override
    public boolean isEnd() {
        return mediaPlayer.isEnd();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer.isPaused();
    }

    @Override
    public boolean isBusy() {
        return mediaPlayer.isBusy();
    }

    @Override
    public boolean isBuffering() {
        return mediaPlayer.isBuffering();
    }

    @Override
    public boolean isSeeking() {
        return mediaPlayer.isSeeking();
    }

    @Override
    public synchronized void addListener(IExoAudioPlayerListener listener) {
        mediaPlayer.addListener(listener);
    }

    @Override
    public void removeListener(IExoAudioPlayerListener listener) {
        mediaPlayer.removeListener(listener);
    }

    @Override
    public long sourceId() {
        return mSourceId;
    }

    @Override
    public int sourceVersion() {
        return mSourceVersion;
    }
}
