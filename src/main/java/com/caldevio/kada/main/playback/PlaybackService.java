/*
 * Plays one audio track at a time through a single MediaPlayer held by an Android service, which
 * is reached through the static instance that onCreate publishes. runWhenReady hands that instance
 * to a ReadyCallback, queuing the callback and starting the service first if no instance exists
 * yet. When play needs a new file, a SoundFileWriter thread transforms the source into a temporary
 * file; the result is posted back through the shared handler, moved to the fixed cache path and
 * prepared. Prepare completion, seek completion and audio focus changes all lead into
 * configMediaPlayerState, which decides between starting, seeking, ducking and pausing. The
 * resulting state is passed to registered listeners through onProgress.
 */
package com.caldevio.kada.main.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放器
 */
public class PlaybackService extends Service {

    /**
     * VOLUME_DUCK is applied to both channels while focus is held in the ducked state (audioFocus
     * 1), and VOLUME_NORMAL is applied when focus is fully held.
     */
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;
    public static final String ACTION_PLAY = "com.caldevio.kada.play";
    public static final String ACTION_PAUSE = "com.caldevio.kada.pause";

    private static final String TAG = LogHelper.makeClassTag(PlaybackService.class);
    /**
     * These three values match PlaybackStates.STATE_0 to STATE_2. The same state field also
     * receives the literal values 3 and 4 elsewhere in the class.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SEEKING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int SHUTDOWN_DELAY_MS = 50;
    /**
     * Kept static so that callbacks queued before any service exists survive until onCreate drains
     * them. Both runWhenReady and onCreate lock on the list before touching it.
     */
    private static final List<ReadyCallback> pendingCallbacks = new ArrayList<>(2);

    /**
     * Set by onCreate and cleared by onDestroy and StopHandler. runWhenReady, isRunning and
     * getInstance all read it.
     */
    private static PlaybackService instance = null;

    /**
     * Listeners are notified by for-each loops, so a listener that calls addListener or
     * removeListener from inside a callback changes the list mid-iteration and can cause a
     * ConcurrentModificationException.
     */
    private final List<PlaybackCallbacks.PlaybackEventListener> listeners = new ArrayList<>(2);
    private int state = STATE_IDLE;
    /**
     * A pending request to start playback, consumed by configMediaPlayerState. It is set by play
     * and by a non-duckable focus loss during playback, and cleared once configMediaPlayerState
     * runs while some focus is held.
     */
    private boolean playWhenReady = false;
    private volatile String currentPath;
    /**
     * Position in milliseconds that playback resumes from. pause saves it, each completed seek
     * updates it, getPosition returns it when no player exists, and stop resets it to 0.
     */
    private volatile int seekPosition = 0;
    private volatile int currentId = 0; //歌曲id,根据id判断是否需要缓存歌曲或者直接使用播放源文件
    private AudioManager audioManager;
    private volatile boolean noisyReceiverRegistered = false;
    /**
     * audioFocus becomes 2 only through a granted request or an AUDIOFOCUS_GAIN change, and
     * giveUpAudioFocus abandons focus only from 2.
     */
    private int audioFocus = 0; // 0: no focus, 1: ducked, 2: focused
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private MediaPlayer mediaPlayer;
    private NotificationManager notificationManager;
    /**
     * Registered by play and unregistered by pause and stop; noisyReceiverRegistered tracks which
     * of these happened last.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                LogHelper.debug(TAG, "Headphones disconnected.");
                if(isPlaying()) {
                }
            }
        }
    };
    /**
     * Both callbacks are one-shot: each is called at most once and then set to null, and pause and
     * stop drop them without calling them.
     */
    StartCallback startCallback;
    SeekCallback seekCallback;

    /**
     * This handler receives the writer's file-ready posts. play and onDestroy call
     * removeCallbacksAndMessages(null) on it, which discards any post from an earlier writer that
     * has not run yet.
     */
    SafeHandler handler = new SafeHandler();
    SoundFileWriter downloadWriter;
    /**
     * Set by pause and cleared only when play starts a new download. A pause that arrives while a
     * file is being prepared therefore keeps onFileReady from starting playback.
     */
    boolean pausedAsync = false;

    protected MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogHelper.error(TAG, "Media player error: what=" + what + ", extra=" + extra);
            for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                listener.onError("MediaPlayer error " + what + " (" + extra + ")");
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener for it.
            return true;
        }
    };

    protected MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogHelper.debug(TAG, "onPrepared from MediaPlayer");
            // Once the player reports that it is prepared, the shared decision logic starts it or
            // seeks it if playWhenReady is set.
            configMediaPlayerState();
        }
    };

    protected MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogHelper.debug(TAG, "onCompletion from MediaPlayer");
            for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                listener.onStart();
            }
        }
    };

    protected MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LogHelper.debug(TAG, "onSeekComplete from MediaPlayer:", mp.getCurrentPosition());
            // Storing the player's real position lets a later configMediaPlayerState see that the
            // player is already in place and start without seeking again.
            seekPosition = mp.getCurrentPosition();
            // Reaching here in STATE_SEEKING means the seek was a step toward playing. The player
            // is started and the pending start callback fires once.
            if (state == STATE_SEEKING) {
                mediaPlayer.start();
                state = STATE_PLAYING;
                if (startCallback != null) {
                    startCallback.onStarted(PlaybackService.this);
                    startCallback = null;
                }
            }
            if (seekCallback != null) {
                seekCallback.onSeekDone(PlaybackService.this);
                seekCallback = null;
            }
            for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                // Listeners get the state after every completed seek, whether or not playback was
                // restarted.
                listener.onProgress(state);
            }
        }
    };

    protected AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogHelper.debug(TAG, "onAudioFocusChange. focusChange=", focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                audioFocus = 2;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Only a duckable transient loss keeps partial focus (1); the other losses drop
                // focus to 0. When a non-duckable loss happens during playback, playWhenReady is
                // set, so the pause triggered below is later undone. Trace: playing, then
                // LOSS_TRANSIENT sets audioFocus to 0 and playWhenReady to true, and
                // configMediaPlayerState pauses. A later GAIN sets audioFocus to 2, and
                // configMediaPlayerState starts again from the saved seekPosition.
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                audioFocus = canDuck ? 1 : 0;
                if (state == STATE_PLAYING && !canDuck) {
                    playWhenReady = true;
                }
            } else {
                LogHelper.error(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
            }
            configMediaPlayerState();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients reach the service through the static instance instead.
        return null;
    }

    @Override
    public void onCreate() {

        // Setup runs only while no instance is registered. It ends by publishing this object as
        // the instance and draining the callbacks that runWhenReady queued earlier.
        if(instance == null) {
            super.onCreate();

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // On releases before JELLY_BEAN_MR2 the service is put in the foreground with an
                // empty notification; any failure is logged and ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startForeground(-3839, new Notification());
                }
            } catch (Throwable t) {
                LogHelper.logException(t);
            }

            instance = this;

            // Queued callbacks run in the order they were added, while the lock is held. The queue
            // is then emptied so that no callback runs twice.
            synchronized (pendingCallbacks) {
                for (ReadyCallback cb : pendingCallbacks) {
                    cb.onServiceReady(instance);
                }
                pendingCallbacks.clear();
            }
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {

        super.onStartCommand(startIntent, flags, startId);

        if (startIntent != null && ACTION_PLAY.equals(startIntent.getAction())) {
            if (!isPlaying()) {

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the null check above allows for.
        return START_STICKY;
    }

    /**
     * Creates a media player, giving its subtitle controller a {@link SafeHandler} where possible.
     */
    static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mp = new MediaPlayer();
        // On KitKat and later, reflection builds a SubtitleController, replaces its private
        // mHandler with a SafeHandler and attaches it through setSubtitleAnchor. Any exception
        // along the way is swallowed, and the player is returned either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clazzTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> clazzSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> clazzAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> clazzListener = Class.forName("android.media.SubtitleController$Listener");
                Constructor<?> subtitleControllerConst = clazzSubtitleController
                        .getConstructor(new Class[]{Context.class, clazzTimeProvider
                                , clazzListener});
                Object subtitleInstance = subtitleControllerConst.newInstance(context, null,
                        null);
                Field f = clazzSubtitleController.getDeclaredField("mHandler");
                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new SafeHandler());
                } catch (IllegalAccessException e) {
                    return mp;
                } finally {
                    // Field access is switched back off whether or not the write succeeded.
                    f.setAccessible(false);
                }
                Method setsubtitleanchor = mp.getClass().getMethod("setSubtitleAnchor",
                        clazzSubtitleController, clazzAnchor);
                setsubtitleanchor.invoke(mp, subtitleInstance, null);
            } catch (Exception e) {
            }
        }
        return mp;
    }

    private void prepareMediaPlayer() {

        // The player is created once, with the listeners attached. Later calls only reset it to
        // the idle state so that setDataSource can be called again, and it keeps the same
        // listeners.
        LogHelper.debug(TAG, "createMediaPlayerIfNeeded. needed? ", mediaPlayer == null);

        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer(this);
            mediaPlayer.setLooping(false);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        } else {
            mediaPlayer.reset();
            mediaPlayer.setLooping(false);
        }
    }

    private String getSoundPath(int id) {

        // The id is not used: every track shares one cache file, so currentId is what records
        // which track that file holds.
        String folder = FileCachePaths.getTmpDir() + File.separator + "sound";
        FileUtils.ensureDir(folder);

        return folder + File.separator + "sound.tmp.mp3";
    }

    public void play(final String url, final int id, final StartCallback startCallback) {
        this.startCallback = startCallback;
        final String soundPath = getSoundPath(id);
        // A download is needed when the cache file is missing or belongs to another track.
        // Example: with the file present and currentId 7, play(url, 7) reuses the file, while
        // play(url, 9) deletes it first.
        boolean needToDownload = !FileUtils.exists(soundPath) || currentId != id;
        if (needToDownload) {
            FileUtils.delete(soundPath);
        }

        // Any writer still running is cancelled, so only the latest play call can deliver a file.
        if (downloadWriter != null) {
            downloadWriter.cancel();
            downloadWriter = null;
        }
        if (needToDownload) {
            pausedAsync = false;
            // Clears the pause flag and any queued onFileReady posts from earlier writers before
            // the new writer starts.
            handler.removeCallbacksAndMessages(null);
            // The writer targets a uniquely named temporary file, which is moved onto soundPath
            // only when onFileReady runs. A failed or cancelled write deletes its own target, so
            // soundPath never holds a partial copy.
            final String tempPath = soundPath + "_" + SystemClock.uptimeMillis();
            // The url argument becomes the writer's source path, which the writer opens as a local
            // file after checking it with FileUtils.exists.
            downloadWriter = new SoundFileWriter(handler, id, url, tempPath, new SoundFileWriter.OnFileReadyListener() {
                @Override
                public void onFileReady(String sourceFilePath) {
                    // Skip if playback was paused while the file was being prepared.
                    if (!pausedAsync) {
                        FileUtils.move(sourceFilePath, soundPath);
                        currentPath = soundPath;
                        playWhenReady = true;
                        tryToGetAudioFocus();
                        registerNoisyReceiver();
                        // play set currentId to 0 right after starting the writer, so songChanged
                        // is true here for any nonzero id and the player is prepared afresh.
                        boolean songChanged = currentId != id;
                        currentId = id;
                        // State 3 is the paused value set by pause. A paused player still holding
                        // the same track is resumed through configMediaPlayerState instead of
                        // being prepared again.
                        if (state != 3 || songChanged || mediaPlayer == null) {
                            state = 4;
                            stopForeground(true);
                            // Preparation is synchronous inside this callback. An IOException from
                            // opening or preparing the file is logged and passed to listeners as
                            // an error.
                            try {
                                prepareMediaPlayer();
                                mediaPlayer.setDataSource(currentPath);
                                mediaPlayer.prepare();

                                for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                                    listener.onProgress(state);
                                }

                            } catch (IOException ex) {
                                LogHelper.debug(TAG, ex, "Exception playing song");
                                for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                                    listener.onError(ex.getMessage());
                                }
                            }
                        } else {
                            configMediaPlayerState();
                        }
                    }
                }
            });
            downloadWriter.start();
            // currentId and currentPath stay cleared until the file is ready. A repeated play of
            // the same id meanwhile finds currentId != id and starts a new writer, which cancels
            // this one.
            currentId = 0;
            currentPath = "";
            LogHelper.debug("Test", "play, mPausedAsync=" + pausedAsync);
        } else {
            // Cache hit: the same steps as onFileReady, run at once on the calling thread.
            currentPath = soundPath;
            playWhenReady = true;
            tryToGetAudioFocus();
            registerNoisyReceiver();
            boolean songChanged = currentId != id;
            currentId = id;
            // Example: paused (state 3) on id 7, play(url, 7) with the file present resumes from
            // seekPosition. Any other state or id reloads the file into the player.
            if (state == 3 && !songChanged && mediaPlayer != null) {
                configMediaPlayerState();
            } else {
                state = 4;
                stopForeground(true);
                try {
                    prepareMediaPlayer();
                    mediaPlayer.setDataSource(currentPath);
                    mediaPlayer.prepare();

                    for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                        listener.onProgress(state);
                    }

                } catch (IOException ex) {
                    LogHelper.debug(TAG, ex, "Exception playing song");
                    for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                        listener.onError(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Shared decision point reached from onPrepared, from focus changes and from a paused resume
     * in play. Without focus, a playing track is paused. With focus, the volume follows the duck
     * level, and a pending playWhenReady starts playback, seeking first when the player is not at
     * seekPosition. Example: seekPosition 12000 with the player at 0 gives seekTo(12000) and
     * STATE_SEEKING, and seekCompleteListener then starts the player. seekPosition 0 on a freshly
     * prepared player starts at once.
     */
    private void configMediaPlayerState() {
        LogHelper.debug(TAG, "configMediaPlayerState. mAudioFocus=", audioFocus);
        if (audioFocus == 0) {
            if (state == STATE_PLAYING) {
                pause();
            }
        } else {  // we have audio focus:
            if (audioFocus == 1) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK);
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
                }
            }
            if (playWhenReady) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    LogHelper.debug(TAG, "configMediaPlayerState startMediaPlayer. seeking to ", seekPosition);
                    if (seekPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = STATE_PLAYING;
                        if (startCallback != null) {
                            startCallback.onStarted(this);
                            startCallback = null;
                        }
                    } else {
                        mediaPlayer.seekTo(seekPosition);
                        state = STATE_SEEKING;
                    }
                }
                // The request is consumed even when the player was null or already playing, so it
                // is never acted on twice.
                playWhenReady = false;
            }
        }
        for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
            listener.onProgress(state);
        }
    }

    /**
     * pausedAsync is set first so that an in-flight download will not start playback. Focus is
     * given up only if the state was STATE_PLAYING. In every case the state becomes 3, the noisy
     * receiver is unregistered and both one-shot callbacks are dropped.
     */
    public void pause() {
        pausedAsync = true;
        LogHelper.debug("Test", "pause, mPausedAsync=" + pausedAsync);
        if (state == STATE_PLAYING) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                seekPosition = mediaPlayer.getCurrentPosition();
            }
            stopForeground(true);
            giveUpAudioFocus();
        }
        state = 3;
        for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
            listener.onProgress(state);
        }
        unregisterNoisyReceiver();
        seekCallback = null;
        startCallback = null;
    }

    /**
     * Without a player, only the position is stored and the callback fires at once. With a player,
     * the seek is asynchronous and the callback fires from seekCompleteListener. Marking
     * STATE_SEEKING while playing makes that completion restart playback; a paused player stays
     * paused at the new position.
     */
    public void seekTo(int position, SeekCallback seekCallback) {
        LogHelper.debug("Test", "seekTo, mPausedAsync=" + pausedAsync);
        LogHelper.debug(TAG, "seekTo called with ", position);
        this.seekCallback = seekCallback;
        if (mediaPlayer == null) {
            seekPosition = position;
            if (this.seekCallback != null) {
                this.seekCallback.onSeekDone(PlaybackService.this);
            }
            this.seekCallback = null;
        } else {
            if (mediaPlayer.isPlaying()) {
                state = STATE_SEEKING;
            }
            mediaPlayer.seekTo(position);
            for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                listener.onProgress(state);
            }
        }
    }

    /**
     * Full teardown: the player is released and set to null, so the next play builds a new one.
     * The file at currentPath is deleted, which removes the shared cache file, so the next play of
     * the same id writes it again. Passing false skips the onProgress report.
     */
    public void stop(boolean notifyListeners) {
        String lastPath = currentPath;
        currentPath = null;
        state = 4;
        if (notifyListeners) {
            for (PlaybackCallbacks.PlaybackEventListener listener : listeners) {
                listener.onProgress(state);
            }
        }
        seekPosition = 0;
        giveUpAudioFocus();

        unregisterNoisyReceiver();
        stopForeground(true);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekCallback = null;
        startCallback = null;
        if(lastPath != null && lastPath.length()>0 && FileUtils.exists(lastPath)) {
            FileUtils.delete(lastPath);
        }

    }



    /**
     * Compares by identity rather than equals, so the same listener object is never added twice;
     * null is ignored.
     */
    public void addListener(PlaybackCallbacks.PlaybackEventListener listener) {
        if (listener != null) {
            boolean contains = false;
            for (PlaybackCallbacks.PlaybackEventListener l : listeners) {
                if (l == listener) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(PlaybackCallbacks.PlaybackEventListener listener) {
        if (listener != null) {
            for (PlaybackCallbacks.PlaybackEventListener l : listeners) {
                if (l == listener) {
                    // Breaking right after remove stops the for-each loop from advancing over a
                    // modified list, which would throw ConcurrentModificationException.
                    listeners.remove(l);
                    break;
                }
            }
        }
    }

    /**
     * Returns milliseconds from the live player, or the stored seekPosition when no player exists,
     * for example after stop.
     */
    public int getPosition() {
        return mediaPlayer != null
                ? mediaPlayer.getCurrentPosition()
                : seekPosition;
    }

    public void setSeekPosition(int position){
        seekPosition = position;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Writes the state directly: no listener is notified and the player is not touched.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    protected void onPlaybackStarted() {
    }

    protected void onPlaybackStopped() {
    }

    private void tryToGetAudioFocus() {
        LogHelper.debug(TAG, "tryToGetAudioFocus");
        // A request is made only when focus is not already full. If it is denied, audioFocus keeps
        // its previous value, so with no prior focus configMediaPlayerState will not start
        // playback.
        if (audioFocus != 2) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC
                    , AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = 2;
            }
        }
    }

    private void giveUpAudioFocus() {
        LogHelper.debug(TAG, "giveUpAudioFocus");
        // Focus is abandoned only when fully held; ducked or lost focus is left as it is.
        if (audioFocus == 2) {
            int result = audioManager.abandonAudioFocus(audioFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = 0;
            }
        }
    }

    private void registerNoisyReceiver() {
        if (!noisyReceiverRegistered) {
            registerReceiver(noisyReceiver, noisyFilter);
            noisyReceiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag makes repeated pause and stop calls harmless.
        if (noisyReceiverRegistered) {
            unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        // instance is cleared before teardown, so runWhenReady starts a new service instead of
        // handing out this one. The writer is cancelled and queued posts are removed, so no
        // onFileReady runs on a destroyed service. stop(false) then releases the player without
        // notifying listeners.
        try {
            stopForeground(true);
        } catch (Throwable t) {
            LogHelper.logException(t);
        }

        instance = null;
        if (downloadWriter != null) {
            downloadWriter.cancel();
            downloadWriter = null;
        }
        handler.removeCallbacksAndMessages(null);
        stop(false);
        super.onDestroy();
    }

    /**
     * Run a callback when the service is ready.
     * This may not be run synchronously.
     */
    public static synchronized void runWhenReady(ReadyCallback cb) {
        // With no instance, a non-null callback is queued once (duplicates are detected with
        // equals) and the service is started; onCreate runs the callback later. Otherwise the
        // callback runs immediately on the calling thread. A null cb still starts the service when
        // none exists.
        if (instance == null) {
            if (cb != null) {
                synchronized (pendingCallbacks) {
                    if (!pendingCallbacks.contains(cb)) {
                        pendingCallbacks.add(cb);
                    }
                }
            }
            Context context = KaDaApplication.getInstance();
            context.startService(new Intent(context, PlaybackService.class));
        } else {
            if (cb != null) {
                cb.onServiceReady(instance);
            }
        }
    }

    /**
     * Tells the service to stop.
     */
    public static void stopPlaybackService() {
        // Asks the system to stop the service, after which onDestroy cancels any download and
        // releases the player.
        Context context = KaDaApplication.getInstance();
        context.stopService(new Intent(context, PlaybackService.class));
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static PlaybackService getInstance() {
        return instance;
    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }
    /**
     * Callback available to run when the service is ready.
     */
    public interface ReadyCallback {
        void onServiceReady(PlaybackService service);
    }

    /**
     * Background thread that reads the source file, transforms it byte by byte with a key derived
     * from the track id and writes the result to targetPath. It then posts onFileReady on the
     * handler. cancel stops the copy and drops the result.
     */
    static class SoundFileWriter extends Thread {
        public interface OnFileReadyListener {
            void onFileReady(String filePath);
        }

        String sourcePath;
        String targetPath;
        int key;
        /**
         * These three fields are volatile because cancel clears them from the caller's thread
         * while run reads them on the writer thread.
         */
        volatile SafeHandler handler;
        volatile OnFileReadyListener listener;
        volatile boolean cancelled = false;

        SoundFileWriter(SafeHandler handler, int key, String sourcePath, String targetPath, OnFileReadyListener listener) {
            this.handler = handler;
            this.key = key;
            this.listener = listener;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        public void run() {
            boolean success = false;
            if (FileUtils.exists(sourcePath)) {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(sourcePath);
                    // A source of 32 bytes or fewer produces no output file.
                    if (fis.available() > 32) {
                        fos = new FileOutputStream(targetPath);
                        // Worked values: key 205 gives keyByte 5. Key 300 gives 0, which is
                        // replaced by 1, because a zero key would leave every byte unchanged.
                        byte keyByte = (byte) (key % 100);
                        if (keyByte == 0) {
                            keyByte = 1;
                        }
                        // the last 32 bytes of the source are not copied
                        int end = fis.available() - 32;
                        // Example: a 10,000-byte source gives end 9,968. The first read takes
                        // 5,120 bytes, and the second is clipped to 4,848.
                        int writed = 0;
                        byte[] buffer = new byte[5 * 1024];
                        while (writed < end && !cancelled) {
                            int leftLen = buffer.length;
                            if ((writed + leftLen) > end) {
                                leftLen = (end - writed);
                            }
                            int len = fis.read(buffer, 0, leftLen);
                            // Reaching end of stream before end stops the loop, and the shorter
                            // output still counts as success.
                            if (len <= 0) {
                                break;
                            }
                            // shift every non-zero byte by the key; a byte that would become zero takes the key instead
                            for (int i = 0; i < len; ++i) {
                                byte value = buffer[i];
                                if (value != 0) {
                                    // With keyByte 5: a byte of 10 becomes 15, a byte of -5 would
                                    // become 0 and becomes 5 instead, and 125 wraps around to
                                    // -126. Zero bytes stay zero.
                                    if (value == -keyByte) {
                                        value = keyByte;
                                    } else {
                                        value += keyByte;
                                    }
                                }
                                buffer[i] = value;
                            }

                            fos.write(buffer, 0, len);
                            writed += len;
                        }
                        fos.close();
                    }
                    fis.close();
                    success = true;
                } catch (Exception e) {
                    LogHelper.logException(e);
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if(fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            // The handler field is read once into a local because cancel may null it at any
            // moment. The posted runnable checks the listener again, so a cancel that happens
            // after posting still suppresses delivery.
            final SafeHandler postHandler = handler;
            if (success && listener != null && postHandler != null && !cancelled) {
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFileReady(targetPath);
                        }
                    }
                });
            } else {
                // Reached on failure, on cancellation, or when the source is missing; any partial
                // target is removed.
                FileUtils.delete(targetPath);
            }
        }

        /**
         * The thread is not interrupted. The copy loop stops at its next check, and the result is
         * neither posted nor delivered.
         */
        void cancel() {
            this.listener = null;
            this.handler = null;
            cancelled = true;
        }
    }

    /**
     * Holds the service only weakly, so a queued message does not keep a destroyed service alive.
     * Each message stops playback with a listener report if it is playing, calls stopSelf and
     * clears the static instance.
     */
    private static class StopHandler extends SafeHandler {

        private final WeakReference<PlaybackService> serviceRef;

        private StopHandler(PlaybackService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackService service = serviceRef.get();
            if (service != null) {
                if (service.isPlaying()) {
                    service.stop(true);
                }
                LogHelper.debug(TAG, "Stopping service with delay handler.");
                service.stopSelf();
                instance = null;
            }
        }
    }

    /**
     * Names for the values held in the state field and passed to onProgress. Values 0 to 2 equal
     * STATE_IDLE, STATE_SEEKING and STATE_PLAYING; 3 is set by pause, and 4 is set by play before
     * preparing and by stop.
     */
    public static class PlaybackStates {
        public static final int STATE_0 = 0;

        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;// 播放

        public static final int STATE_3 = 3;//暂停

        public static final int STATE_4 = 4;
    }

    /**
     * Fires once when playback actually begins: either directly in configMediaPlayerState or after
     * the preceding seek completes.
     */
    public interface StartCallback {
        void onStarted(PlaybackService service);
    }

    public interface SeekCallback {
        void onSeekDone(PlaybackService service);
    }
}
