/*
 * Runs as a started service with one static instance and a single MediaPlayer, in two modes. In
 * page mode, play(bookId, page, ...) builds a URL, prepares it and starts it automatically,
 * reporting only through setState; previous and next replay neighbouring pages. In sound mode,
 * prepare(url, ...) sets soundUrl and clears the book, and the sound waits paused for the client's
 * play(), with states also sent as play events. Each new sound first releases the old player, and
 * every MediaPlayer callback ignores players that have been replaced.
 */
package com.caldevio.kada.main.playback;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.service.BookService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.sound.SoundUrlManager;
import com.caldevio.logging.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The playback service: plays the sound of a book's page (or a given source) with one
 * MediaPlayer, tells its state to the registered listeners, and hands out players to the sound
 * players of the screens.
 */
public class PlaybackServiceMediaPlayer extends PlaybackServiceBase implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener {

    /**
     * Set in onCreate and cleared by releaseInstance or onDestroy; a non-null value lets listeners
     * be served at once.
     */
    private static PlaybackServiceMediaPlayer instance;
    /** Listeners that asked before the service was created. */
    private static final List<ServiceReadyListener> pendingListeners = new ArrayList<ServiceReadyListener>(2);

    private MediaPlayer player;
    private int state = STATE_IDLE;
    /**
     * The last buffering percent, 0 to 100, from the current player; reset to 0 for each new
     * player.
     */
    private int bufferedPercent;
    /** The book whose pages previous and next move through; null after clearQueue. */
    private String bookId;
    private int pageNumber;
    /**
     * Kept so previous and next build their page URLs with the same play type.
     */
    private int playType;
    /**
     * The local URL of the sound opened with prepare(url, ...); null while pages are played. Such
     * a sound is started by its client, and its states go to playEventCallbacks.
     */
    private String soundUrl;
    /**
     * True from onPrepared until stop or release; play, seekTo and isCanPlay require it.
     */
    private boolean prepared;
    private boolean muted;
    private final List<PlayEventCallback> playEventCallbacks = new ArrayList<PlayEventCallback>();

    /**
     * A new player for one sound; its owner releases it.
     */
    public static MediaPlayer obtainMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        return mediaPlayer;
    }

    /**
     * The listener hears of the service at once when it runs; otherwise the service is started and
     * the listener hears of it once created.
     */
    public static void addServiceReadyListener(ServiceReadyListener listener) {
        // When the service already runs, the listener is called synchronously and no start is
        // requested.
        if (instance != null) {
            if (listener != null) {
                listener.onServiceReady(instance);
            }
            return;
        }
        if (listener != null) {
            synchronized (pendingListeners) {
                // A listener queued twice is called once; a null listener still starts the
                // service.
                if (!pendingListeners.contains(listener)) {
                    pendingListeners.add(listener);
                }
            }
        }
        Context context = KaDaApplication.getInstance();
        context.startService(new Intent(context, PlaybackServiceMediaPlayer.class));
    }

    /**
     * Frees the player and stops the service.
     */
    public static void releaseInstance() {
        synchronized (pendingListeners) {
            pendingListeners.clear();
        }
        if (instance != null) {
            instance.releasePlayer();
            instance.stopSelf();
            instance = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        List<ServiceReadyListener> ready;
        synchronized (pendingListeners) {
            // The queue is copied and cleared under the lock, and the listeners are called outside
            // it.
            ready = new ArrayList<ServiceReadyListener>(pendingListeners);
            pendingListeners.clear();
        }
        for (ServiceReadyListener listener : ready) {
            listener.onServiceReady(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void setState(int newState) {
        state = newState;
        // A copy is iterated so listeners may register or unregister while being notified; cleared
        // weak references are skipped.
        for (WeakReference<ServiceStateListener> reference : new ArrayList<WeakReference<ServiceStateListener>>(listeners)) {
            ServiceStateListener listener = reference.get();
            if (listener != null) {
                listener.onServiceStateChanged(this, newState);
            }
        }
    }

    /**
     * Plays page pageNumber of the book; a non-empty source is played instead of the book's page
     * sound.
     */
    @Override
    public void play(String bookId, int pageNumber, int playType, String source, ServiceStateListener clientListener) {
        addListener(clientListener);
        if (clientListener != null) {
            clientListener.onServiceCreated(this);
        }
        // Clearing soundUrl switches to page mode: onPrepared starts the sound itself, and no play
        // events are sent.
        this.soundUrl = null;
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.playType = playType;
        // An empty or null source uses the book page URL; otherwise the source path is played.
        String url = TextUtils.isEmpty(source)
                ? SoundUrlManager.buildBookUrl(bookId, pageNumber, false, 0, playType, 0, "", "")
                : SoundUrlManager.buildPathUrl(source, "");
        // The old player is released before the new one exists, moving the state to IDLE if there
        // was one.
        releasePlayer();
        SoundUrlManager.getInstance().register(url);
        player = obtainMediaPlayer(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        bufferedPercent = 0;
        prepared = false;
        applyVolume();
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // PREPARING is reported only after prepareAsync succeeds; on failure, releasePlayer
            // leaves the state IDLE.
            setState(STATE_PREPARING);
        } catch (Exception e) {
            LogHelper.logException(e);
            releasePlayer();
        }
    }

    @Override
    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
            if (soundUrl != null) {
                dispatchPlayEvent(EVENT_PAUSED);
            }
        }
    }

    @Override
    public boolean resume() {
        if (player != null && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
            if (soundUrl != null) {
                dispatchPlayEvent(EVENT_PLAYING);
            }
            return true;
        }
        // False when there is no player or it is not paused, for example after stop or completion.
        return false;
    }

    @Override
    public void stop() {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            player.stop();
            // A stopped MediaPlayer must be prepared again, so clearing prepared blocks play and
            // seekTo until a new sound is opened.
            prepared = false;
            setState(STATE_STOPPED);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public void previous() {
        // Page 0 is the lowest: from page 3 this plays page 2, and from page 0 nothing happens.
        // Without a book, after clearQueue or prepare, neither previous nor next does anything.
        if (bookId != null && pageNumber > 0) {
            play(bookId, pageNumber - 1, playType, null, null);
        }
    }

    @Override
    public void next() {
        if (bookId != null) {
            // The next page is opened with the same play type and no client listener.
            play(bookId, pageNumber + 1, playType, null, null);
        }
    }

    @Override
    public long getCurrentPosition() {
        return player != null && state != STATE_IDLE && state != STATE_PREPARING ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        // The percentage is applied to the duration in long arithmetic: 200000 ms at 40% gives
        // 80000 ms.
        return getDuration() * bufferedPercent / 100;
    }

    @Override
    public long getDuration() {
        return player != null && state != STATE_IDLE && state != STATE_PREPARING ? player.getDuration() : 0;
    }

    @Override
    public void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            // The field is nulled before release, so callbacks from the old player fail the mp ==
            // player checks.
            player = null;
            prepared = false;
            old.release();
            setState(STATE_IDLE);
        }
    }

    /**
     * Forgets the book, so previous and next have nothing to move through.
     */
    @Override
    public void clearQueue() {
        bookId = null;
    }

    @Override
    public void seekTo(int position) {
        if (player != null && prepared && state != STATE_IDLE && state != STATE_PREPARING) {
            player.seekTo(position);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == player) {
            prepared = true;
            // With a soundUrl, the sound is held as PAUSED and EVENT_READY is sent; the client
            // starts it with play() or resume().
            if (soundUrl != null) {
                // the client starts the sound itself
                setState(STATE_PAUSED);
                dispatchPlayEvent(EVENT_READY);
            } else {
                player.start();
                setState(STATE_PLAYING);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            // prepared stays true, so play() can restart a finished sound from the beginning;
            // resume() cannot, since the state is not PAUSED.
            setState(STATE_STOPPED);
            if (soundUrl != null) {
                dispatchPlayEvent(EVENT_ENDED);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            // The errored player is released, so the state becomes IDLE; only sound mode tells the
            // callbacks.
            releasePlayer();
            if (soundUrl != null) {
                for (PlayEventCallback callback : new ArrayList<PlayEventCallback>(playEventCallbacks)) {
                    callback.handleErrorOccured(this);
                }
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == player) {
            bufferedPercent = percent;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp == player && soundUrl != null) {
            dispatchPlayEvent(EVENT_READY);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == player && soundUrl != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                dispatchPlayEvent(EVENT_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                dispatchPlayEvent(EVENT_READY);
            }
        }
        return false;
    }

    private void dispatchPlayEvent(int event) {
        for (PlayEventCallback callback : new ArrayList<PlayEventCallback>(playEventCallbacks)) {
            callback.handleStateChanged(this, event);
        }
    }

    @Override
    public void prepare(String url, long bookId, int version, String securityKey, PlayEventCallback callback) {
        if (callback != null && !playEventCallbacks.contains(callback)) {
            playEventCallbacks.add(callback);
        }
        this.bookId = null;
        // The URL the player opens comes from MediaServer.prepareBook, given the book's cache
        // path; an empty result leaves no player.
        soundUrl = MediaServer.prepareBook(url, bookId, version, BookService.getBookCachePath(bookId), securityKey);
        openSound();
    }

    /**
     * Opens soundUrl in a new player, which reports EVENT_READY once prepared.
     */
    private void openSound() {
        releasePlayer();
        // An empty URL ends here with the old player released and no new one, so isCanPlay is
        // false.
        if (TextUtils.isEmpty(soundUrl)) {
            return;
        }
        player = obtainMediaPlayer(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        // Seek and info listeners are set only here, so seek and buffering start or end events
        // occur only for prepared sounds.
        player.setOnSeekCompleteListener(this);
        player.setOnInfoListener(this);
        bufferedPercent = 0;
        applyVolume();
        try {
            player.setDataSource(soundUrl);
            player.prepareAsync();
            setState(STATE_PREPARING);
            dispatchPlayEvent(EVENT_PREPARING);
        } catch (Exception e) {
            LogHelper.logException(e);
            // A setup failure goes through onError while the player is still current, so it is
            // released and the callbacks hear of the error.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void play() {
        // Starts a sound held after EVENT_READY, or a finished one; does nothing while playing,
        // while preparing or after stop.
        if (player != null && prepared && state != STATE_PLAYING) {
            player.start();
            setState(STATE_PLAYING);
            if (soundUrl != null) {
                dispatchPlayEvent(EVENT_PLAYING);
            }
        }
    }

    @Override
    public void reset() {
        if (soundUrl != null) {
            // Reopens the same sound from scratch; in page mode nothing happens.
            openSound();
        }
    }

    @Override
    public boolean isCanPlay() {
        return player != null && prepared;
    }

    @Override
    public void openVolume() {
        muted = false;
        applyVolume();
    }

    @Override
    public void closeVolume() {
        muted = true;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void removeCallback(PlayEventCallback callback) {
        playEventCallbacks.remove(callback);
    }
}
