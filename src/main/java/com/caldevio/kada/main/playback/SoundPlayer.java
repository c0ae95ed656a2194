/*
 * Plays one sound at a time through a single MediaPlayer, taken from a book id, a file path or a
 * content Uri. Each play method releases the previous player and obtains a new one from
 * PlaybackServiceMediaPlayer. It then registers this object for the player's events and starts
 * asynchronous preparation. onPrepared sets the prepared flag and notifies both listeners. resume
 * and restart refuse to start until that flag is set. Any completed seek starts playback through
 * onSeekComplete. The old player is released on a daemon thread by MediaPlayerReleaseTask.
 */
package com.caldevio.kada.main.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.sound.SoundUrlManager;
import com.caldevio.logging.LogHelper;

import java.io.IOException;

public class SoundPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener
{
    /**
     * Null before the first play call and after releasePlayer.
     */
    MediaPlayer mediaPlayer;
    /**
     * Becomes true only in onPrepared and is reset by each play call; resume and restart check it.
     */
    boolean prepared = false;
    PlayerStateListener stateListener;
    PlayerEventListener eventListener;
    /**
     * Holds either a file path or a book id, because playFromPath and playWithTitle both compare
     * against this one field. It is set only once prepareAsync has accepted the source.
     */
    String sourcePath;
    /**
     * Set by playFromUri and not cleared anywhere here. After one Uri playback, the same-source
     * shortcut in playFromPath and playWithTitle never applies again.
     */
    Uri sourceUri;

    public interface PlayerStateListener {
        void onPrepared(SoundPlayer player);
        void onCompleted(SoundPlayer player);
    }

    /**
     * Both listener types receive onPrepared and onCompleted, the state listener first.
     */
    public interface PlayerEventListener {
        void onPrepared(SoundPlayer player);
        void onCompleted(SoundPlayer player);
        void onPaused(SoundPlayer player);
    }

    public String getSourceUrl() {
    	return this.sourceUri.toString();
    }
    
    public void setStateListener(PlayerStateListener listener) {
        this.stateListener = listener;
    }

    public void setEventListener(PlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The url argument is passed on as the book id, with an empty title.
     */
    public void playById(Context context, String url, int pageNumber) {
        playWithTitle(context, url, pageNumber, "");
    }

    public void playFromPath(Context context, String sourcePath, String title) {
        // The same path with no Uri source loaded means no reload. If the sound is already
        // prepared, the listeners are told again so the caller can start it; if it is still
        // preparing, onPrepared will fire later.
        if(TextUtils.equals(sourcePath, this.sourcePath) && this.sourceUri == null) {
            if(prepared) {
                if(stateListener != null) {
                    stateListener.onPrepared(this);
                }
                if(eventListener != null) {
                    eventListener.onPrepared(this);
                }
            }
            return;
        }
        // Cleared before loading, so a failure below leaves no sourcePath and the next call loads
        // again.
        this.prepared = false;
        this.sourcePath = null;
        String url = SoundUrlManager.buildPathUrl(sourcePath, title);
        // Releasing before obtaining keeps only one player in use.
        releasePlayer();
        SoundUrlManager.getInstance().register(url);
        mediaPlayer = PlaybackServiceMediaPlayer.obtainMediaPlayer(context);
        mediaPlayer.setLooping(false);
        mediaPlayer.setWakeMode(KaDaApplication.getInstance(),PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            // reset returns the obtained player to the idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Returns at once; the result arrives later through onPrepared or onError.
            mediaPlayer.prepareAsync();
            this.sourcePath = sourcePath;
        } catch (IllegalArgumentException e) {
            LogHelper.logException(e);
        } catch (IllegalStateException e) {
            LogHelper.logException(e);
        } catch (IOException e) {
            LogHelper.logException(e);
        }
    }

    public void playWithTitle(Context context, String bookId, int pageNumber, String title) {
        if(TextUtils.equals(bookId, sourcePath) && sourceUri == null) {
            if(prepared) {
                if(stateListener != null) {
                    stateListener.onPrepared(this);
                }
                if(eventListener != null) {
                    eventListener.onPrepared(this);
                }
            }
            return;
        }
        this.prepared = false;
        this.sourcePath = null;
        // Builds the book url for a whole book page, not a single sound. It is registered with
        // SoundUrlManager before the player reads it.
        String url = SoundUrlManager.buildBookUrl(bookId, pageNumber, false, 0, 0, 0, title, "");
        releasePlayer();
        SoundUrlManager.getInstance().register(url);
        mediaPlayer = PlaybackServiceMediaPlayer.obtainMediaPlayer(context);
        mediaPlayer.setLooping(false);
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            this.sourcePath = bookId;
        } catch (IllegalArgumentException e) {
            LogHelper.logException(e);
        } catch (IllegalStateException e) {
            LogHelper.logException(e);
        } catch (IOException e) {
            LogHelper.logException(e);
        }
    }
    /**
     * Has no same-source check, so every call reloads. sourcePath keeps its old value, but the
     * non-null sourceUri blocks the shortcut.
     */
    public void playFromUri(Context context, Uri uri) {
        this.prepared = false;
        sourceUri = uri;
        releasePlayer();
        mediaPlayer = PlaybackServiceMediaPlayer.obtainMediaPlayer(context);
        mediaPlayer.setLooping(false);
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            LogHelper.logException(e);
        } catch (IllegalStateException e) {
            LogHelper.logException(e);
        } catch (IOException e) {
            LogHelper.logException(e);
        }
    }


    /**
     * Example: at 5000 ms it seeks to 0, and onSeekComplete then starts playback. At 0 and paused,
     * it starts directly. At 0 and already playing, it does nothing.
     */
    public void restart() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        final int pos = mediaPlayer.getCurrentPosition();
        if (pos != 0) {
            mediaPlayer.seekTo(0);
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * onPaused is reported even when nothing was playing or no player exists.
     */
    public void pause() {
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if(eventListener != null) {
            eventListener.onPaused(this);
        }
    }

    /**
     * No prepared check is made here, and a completed seek starts playback, so seeking a paused
     * sound also resumes it.
     */
    public void seekTo(int position) {
        if(mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The field is cleared before the old player is handed off, so nothing here touches it after
     * release. The cast assumes the "thread_service" proxy is a ThreadService.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared or started;
                // the exception is logged and the release is still scheduled.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogHelper.logException(e);
            }
            MediaPlayerReleaseTask job = new MediaPlayerReleaseTask(mediaPlayer);
            mediaPlayer = null;
            ThreadService service = (ThreadService) ProxyRegistry.getDefault().getProxy("thread_service");
            service.executeDaemon(job, "SoundPlaybackReleaseMediaPlayerJob");
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (stateListener != null) {
            stateListener.onCompleted(this);
        }
        if(eventListener != null) {
            eventListener.onCompleted(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // a source that failed to load is asked for again, not taken as loaded
        this.sourcePath = null;
        // Returning false makes MediaPlayer also call onCompletion, so both listeners receive
        // onCompleted after an error.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.prepared = true;
        if (stateListener != null) {
            stateListener.onPrepared(this);
        }
        if(eventListener != null) {
            eventListener.onPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.start();

        }
    }

    /**
     * The position in milliseconds, or 0 when there is no player.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }
}
