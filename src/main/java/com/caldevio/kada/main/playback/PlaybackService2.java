/*
 * Runs one started Android service that owns a single MediaPlayer, plays one audio source at a
 * time and reports each change to registered PlaybackListener objects. Callers reach it through
 * runWhenConnected, which queues a ServiceCallback and starts the service when no instance exists.
 * onCreate then publishes the instance and drains that queue. The static state field follows the
 * player through Retrieving, Preparing, Ready, Playing, Paused and Stopped, and prepare, play,
 * pause and the MediaPlayer callbacks both read and change it. A phone-state listener pauses the
 * player during calls and restarts it when the line goes idle, and replaced players are released
 * on a separate thread.
 */
package com.caldevio.kada.main.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.caldevio.core.service.BookService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.media.FileNameUtils;
import com.caldevio.kada.main.utils.IconMessageHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PlaybackService2 extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Set in onCreate and cleared in onDestroy; isRunning and runWhenConnected treat a non-null
     * value as a live service.
     */
    private static PlaybackService2 instance;
    /**
     * Callbacks waiting for onCreate, guarded by synchronizing on the list itself; each is run
     * once and the list is then emptied.
     */
    private static final List<ServiceCallback> pendingCallbacks = new ArrayList<ServiceCallback>(2);

    private MediaPlayer player;
    private PowerManager.WakeLock wakeLock;
    public PhoneCallListener phoneListener;
    public Context context;
    private String sourceUrl;
    /**
     * Milliseconds of media buffered so far, derived from the buffering percentage in
     * onBufferingUpdate.
     */
    private int bufferedPosition;
    private boolean unusedFlag = false;

    enum PlaybackState {
        Retrieving,
        Stopped,
        Preparing,
        Playing,
        Ready,
        Paused
    }

    /**
     * Static, so it can be read before a service instance exists; it starts at Stopped, and
     * onDestroy leaves it at Retrieving.
     */
    static PlaybackState state = PlaybackState.Stopped;

    public static PlaybackState getState() {
        return state;
    }

    /**
     * With a live instance the callback runs at once on the caller's thread. Otherwise it is
     * queued once (equals decides duplicates) and startService is called every time, even for a
     * null callback, so two calls before onCreate issue two start requests but queue the callback
     * only once.
     */
    public static void runWhenConnected(ServiceCallback cb) {
        if (instance == null) {
            if (cb != null) {
                synchronized (pendingCallbacks) {
                    if (!pendingCallbacks.contains(cb))
                        pendingCallbacks.add(cb);
                }
            }
            Context context = KaDaApplication.getAppContext();
            context.startService(new Intent(context, PlaybackService2.class));
        } else if (cb != null)
            cb.onConnected(instance);
    }

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients get the instance through runWhenConnected instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = PlaybackService2.this;
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VanillaMusicLock");

        // Pause playback while a phone call is active
        try {
            phoneListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
        }
        // The instance is published before the queued callbacks run, so they can already call
        // isRunning or runWhenConnected and see the service.
        instance = this;

        // Call all pending callbacks
        synchronized (pendingCallbacks) {
            for (final ServiceCallback cb : pendingCallbacks)
                cb.onConnected(instance);
            pendingCallbacks.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // reset cancels FileNameUtils work for the current URL, drops every listener and hands the
        // player to a releaser thread.
        reset();
        if (player != null) {
            player.release();
        }
        // After shutdown the state is neither Ready, Paused nor Playing, so isPrepared and
        // isPlaying both return false.
        PlaybackService2.state = PlaybackState.Retrieving;
        instance = null;
    }

    /**
     * Listeners in registration order, without duplicates, and notified in that order; reset and
     * onCompletion empty the list.
     */
    List<PlaybackListener> listeners = new ArrayList<PlaybackListener>(2);

    public void addListener(PlaybackListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Same URL: if prepared (Ready, Playing or Paused), every listener gets onPrepared again now;
     * otherwise they wait for the player's own onPrepared. A different URL while another is still
     * Preparing is ignored, but the listener has already been added by then.
     */
    public void prepare(String url, int bookId, int chapterId, String chapterName, PlaybackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (sourceUrl != null && TextUtils.equals(url, sourceUrl)) {
            if (isPrepared() || isPlaying()) {
                Log.d("MediaServer-playback", "prepare-Ready");
                for (PlaybackListener listener1 : listeners) {
                    listener1.onPrepared(instance);
                }
            } else {
                Log.d("MediaServer-playback", "prepare-waiting");
            }
            return;
        } else {
            if (sourceUrl != null) {
                if (state.equals(PlaybackState.Preparing)) {
                    return;
                }
            }
        }
        Log.d("MediaServer-playback", "prepare-start");
        // sourceUrl is stored before the player is built, so a repeat call for the same URL during
        // preparation takes the waiting branch.
        state = PlaybackState.Retrieving;
        sourceUrl = url;
        String useUrl;
        if (url.contains("http://")) {
            useUrl = FileNameUtils.buildPlayUrl(url, bookId, chapterId, BookService.getBook(bookId), chapterName);
        } else {
            useUrl = url;
        }
        // The old player's listeners are detached inside releasePlayer, so its late events cannot
        // change the state of the new one.
        releasePlayer();
        FileNameUtils.getInstance().cancel(url);
        player = createPlayer(this);
        player.setLooping(false);
        // Keeps the CPU awake while this player is playing.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);

        // Removes any foreground notification, along with the service's foreground status, before
        // the new source starts.
        stopForeground(true);
        // Setup exceptions are printed and reported through onError, which leaves the state
        // Stopped, so prepare calls for other URLs are not blocked.
        state = PlaybackState.Preparing;
        try {
            player.reset();
            if (url.contains("http://")) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(useUrl);
                player.prepareAsync();
            } else {
                player.setDataSource(url);
                player.prepare();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * On KitKat and later, builds a SubtitleController by reflection with null time provider and
     * listener, swaps its private mHandler for an IconMessageHandler and attaches it through the
     * hidden setSubtitleAnchor. An IllegalAccessException returns the player without an anchor,
     * and any other failure is swallowed, so the caller always receives a usable MediaPlayer.
     */
    static MediaPlayer createPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
                Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
                Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");

                Object subtitleInstance = subtitleControllerClass.getConstructor(Context.class, mediaTimeProviderClass, listenerClass)
                        .newInstance(context, null, null);

                Field f = subtitleControllerClass.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new IconMessageHandler());
                } catch (IllegalAccessException e) {
                    return player;
                } finally {
                    // Restores the field's accessibility whether or not the set succeeded.
                    f.setAccessible(false);
                }

                Method setSubtitleAnchorMethod = player.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, anchorClass);
                setSubtitleAnchorMethod.invoke(player, subtitleInstance, null);
            } catch (Exception e) {
                // Method is not supported, silently ignore
            }
        }

        return player;
    }

    /**
     * Stops the current player synchronously but runs release on a PlayerReleaser thread;
     * afterwards player is null, so the duration, position and buffered getters return 0 until
     * prepare builds a new one.
     */
    private void releasePlayer() {
        MediaPlayer oldPlayer = null;
        if (player != null) {
            oldPlayer = player;
            oldPlayer.setOnPreparedListener(null);
            oldPlayer.setOnErrorListener(null);
            oldPlayer.setOnBufferingUpdateListener(null);
            oldPlayer.setOnSeekCompleteListener(null);
            oldPlayer.setOnCompletionListener(null);
            oldPlayer.stop();
            new PlayerReleaser(oldPlayer).start();
            player = null;

        }
    }

    public boolean isPlaying() {
        return state.equals(PlaybackState.Playing);
    }

    /**
     * Playing is reported only by isPlaying; prepare checks both to decide whether listeners can
     * be told at once.
     */
    public boolean isPrepared() {
        return state.equals(PlaybackState.Ready) || state.equals(PlaybackState.Paused);
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getBufferedPosition() {
        return player != null ? bufferedPosition : 0;
    }

    /**
     * Starts the player from any state other than Playing, sets Playing and then calls onPlay on
     * each listener.
     */
    public void play() {
        if (player != null && !PlaybackService2.state.equals(PlaybackState.Playing)) {
            Log.d("MediaServer-playback", "play");
            player.start();
            PlaybackService2.state = PlaybackState.Playing;
            for (PlaybackListener listener : listeners) {
                listener.onPlay(this);
            }
        }
    }

    /**
     * Does nothing unless the state is Playing.
     */
    public void pause() {
        if (player != null && PlaybackService2.state.equals(PlaybackState.Playing)) {
            Log.d("MediaServer-playback", "pause");
            player.pause();
            PlaybackService2.state = PlaybackState.Paused;
            for (PlaybackListener listener : listeners) {
                listener.onPause(instance);
            }
        }
    }

    /**
     * The pause first means a seek during playback leaves the state at Paused, and playback does
     * not resume on its own after onSeekComplete. From Ready, the pause does nothing.
     */
    public void seek(int msec) {
        pause();
        if (player != null) {
            Log.d("MediaServer-playback", "seekBefore:" + player.getCurrentPosition());
            Log.d("MediaServer-playback", "seek:" + msec);
            player.seekTo(msec);
        }
    }

    /**
     * The state field is left as it is. Because sourceUrl becomes null, the next prepare for the
     * same URL builds a fresh player.
     */
    public void reset() {
        if (sourceUrl != null && sourceUrl.length() > 0) {
            FileNameUtils.getInstance().cancel(sourceUrl);
        }
        sourceUrl = null;
        listeners.clear();
        releasePlayer();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Example: a duration of 200000 ms at 25 percent gives 200000 * 25 / 100 = 50000 ms. The
        // multiplication happens before the division, so the integer result is exact to the
        // millisecond.
        if (player != null && (isPrepared() || isPlaying())) {
            bufferedPosition = (getDuration() * percent) / 100;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("MediaServer-playback", "Media player error: what=" + what + ", extra=" + extra);
        PlaybackService2.state = PlaybackState.Stopped;
        for (PlaybackListener listener : listeners) {
            listener.onError(this);
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. The state becomes Stopped.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("MediaServer-playback", "onPrepared");
        // Once Ready, a later prepare for the same URL notifies listeners immediately.
        PlaybackService2.state = PlaybackState.Ready;
        for (PlaybackListener listener : listeners) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("MediaServer-playback", "onCompletion");
        // The state returns to Ready, not Stopped, so a later play restarts the same media. The
        // listeners are then cleared, so each one hears about a completion once and must register
        // again.
        PlaybackService2.state = PlaybackState.Ready;
        for (PlaybackListener listener : listeners) {
            listener.onCompletion(this);
        }
        listeners.clear();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // The seek does not change the state field.
        Log.d("MediaServer-playback", "onSeekComplete:" + mediaPlayer.getCurrentPosition());
        for (PlaybackListener listener : listeners) {
            listener.onSeekComplete(this);
        }
    }

    /**
     * Events a caller receives after passing itself to prepare or addListener; onPrepared can be
     * repeated when prepare is called again for a URL that is already prepared.
     */
    public static interface PlaybackListener {

        /**
         * 准备完毕，可以开始播放
         *
         * @param playbackService
         */
        public void onPrepared(PlaybackService2 playbackService);

        /**
         * 开始播放
         *
         * @param playbackService
         */
        public void onPlay(PlaybackService2 playbackService);

        /**
         * 暂停播放
         *
         * @param playbackService
         */
        public void onPause(PlaybackService2 playbackService);

        /**
         * 播放发生错误
         *
         * @param playbackService
         */
        public void onError(PlaybackService2 playbackService);

        /**
         * 拖动完毕
         */
        public void onSeekComplete(PlaybackService2 playbackService);

        /**
         * 播放结束
         */
        void onCompletion(PlaybackService2 playbackService);

    }

    /**
     * Run either immediately by runWhenConnected or from onCreate once the service exists.
     */
    public static interface ServiceCallback {

        public void onConnected(PlaybackService2 service);
    }

    /**
     * Stopping the service leads to onDestroy, which resets listeners, releases the player and
     * clears the instance.
     */
    public static void shutdown() {
        Context context = KaDaApplication.getAppContext();
        context.stopService(new Intent(context, PlaybackService2.class));
    }

    /**
     * Runs MediaPlayer.release on its own thread so the caller of releasePlayer does not wait for
     * it.
     */
    class PlayerReleaser extends Thread {
        MediaPlayer player;

        PlayerReleaser(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            super.run();
            player.release();
        }
    }

    /**
     * Static flag set only when a call interrupts playback; it lets the idle case restart the
     * player just once.
     */
    public static boolean pausedByCall = false;

    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The parameter state is the telephony call state and hides the static field. Ringing
            // or off-hook pauses the MediaPlayer directly while the state field stays at Playing.
            // Idle restarts it only if this listener paused it.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (PlaybackService2.this.isPlaying()) {
                        pausedByCall = true;
                        if (PlaybackService2.this.player != null)
                            PlaybackService2.this.player.pause();
                        for (PlaybackListener listener : listeners) {
                            listener.onPause(instance);
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall) {
                        pausedByCall = false;
                        if (PlaybackService2.this.player != null)
                            PlaybackService2.this.player.start();
                        for (PlaybackListener listener : listeners) {
                            listener.onPlay(instance);
                        }
                    }
                    break;
            }
        }
    }
}
