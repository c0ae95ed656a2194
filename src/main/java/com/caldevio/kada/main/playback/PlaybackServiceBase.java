/*
 * Abstract Android Service that declares the playback operations: paging through a book, and
 * opening single sounds with prepare and PlayEventCallback. It keeps a list of
 * ServiceStateListener objects held only through weak references, so registering here does not
 * keep a listener alive. The static helpers act on PlaybackServiceMediaPlayer.
 * registerReadyListener forwards to it, and stopPlaybackService stops that service through the
 * application context. onBind returns null, so the service cannot be bound.
 */
package com.caldevio.kada.main.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldevio.kada.KaDaApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PlaybackServiceBase extends Service {

    /**
     * Service states, numbered 1 to 5. The values 2 to 5 also occur among the EVENT_ constants
     * below, so an int alone does not show which set it belongs to.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int CODE_SEEK_DELAY = 200;
    public static final int CODE_UPDATE_DELAY = 300;
    /**
     * Once a listener is garbage-collected its entry's get() returns null. Because add and remove
     * compare by identity, such an entry never matches a non-null listener.
     */
    List<WeakReference<ServiceStateListener>> listeners = new ArrayList<WeakReference<ServiceStateListener>>();

    /**
     * Ignores null and compares by identity, so adding the same listener twice leaves a single
     * entry.
     */
    public void addListener(ServiceStateListener refreshListener) {
        if (refreshListener != null) {
            for (WeakReference<ServiceStateListener> selfWeakReference : listeners) {
                if (selfWeakReference.get() == refreshListener) {
                    return;
                }
            }
            listeners.add(new WeakReference<ServiceStateListener>(refreshListener));
        }
    }

    /**
     * Stops at the first identical entry; addListener keeps entries unique, so there is at most
     * one to remove.
     */
    public void removeListener(ServiceStateListener refreshListener) {
        if (refreshListener != null) {
            Iterator<WeakReference<ServiceStateListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ServiceStateListener> selfWeakReference = iterator.next();
                if (selfWeakReference != null) {
                    if (selfWeakReference.get() == refreshListener) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Receives the service instance once it is ready to use.
     */
    public interface ServiceReadyListener {
        void onServiceReady(PlaybackServiceBase service);
    }

    public interface ServiceStateListener {
        void onServiceStateChanged(PlaybackServiceBase service, int state);
        void onServiceCreated(PlaybackServiceBase service);
    }

    /**
     * States of a sound opened with prepare(url, ...), reported to its PlayEventCallback: it is
     * preparing, buffering, ready (prepared, or a seek is done), has ended, is playing or is paused.
     */
    public static final int EVENT_PREPARING = 2;
    public static final int EVENT_BUFFERING = 3;
    public static final int EVENT_READY = 4;
    public static final int EVENT_ENDED = 5;
    public static final int EVENT_PLAYING = 200;
    public static final int EVENT_PAUSED = 300;

    /**
     * Receives the EVENT_ values above for the sound opened with prepare, or an error.
     */
    public interface PlayEventCallback {
        void handleStateChanged(PlaybackServiceBase playbackService, int state);
        void handleErrorOccured(PlaybackServiceBase playbackService);
    }

    /**
     * Returning null here means binding to this service is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so a listener can be registered before any service instance exists; the call is
     * forwarded to PlaybackServiceMediaPlayer.
     */
    public static void registerReadyListener(ServiceReadyListener listener) {
        PlaybackServiceMediaPlayer.addServiceReadyListener(listener);
    }

    /**
     * Uses the application context so a caller needs no Context of its own; the explicit intent
     * names PlaybackServiceMediaPlayer.
     */
    public static void stopPlaybackService() {
        Context context = KaDaApplication.getInstance();
        Intent intent = new Intent(context, PlaybackServiceMediaPlayer.class);
        context.stopService(intent);
    }

    public abstract void play(String bookId, int pageNumber, int playType, String source, ServiceStateListener clientListener);
    public abstract void pause();
    public abstract boolean resume();
    public abstract void stop();
    public abstract boolean isPlaying();
    public abstract void previous();
    public abstract void next();
    public abstract long getCurrentPosition();
    public abstract long getBufferedPosition();
    public abstract long getDuration();
    public abstract void release();
    public abstract void clearQueue();
    public abstract void seekTo(int position);

    /**
     * Opens one whole sound of a book (kept in the book's cache, decrypted with securityKey when it
     * is encrypted). It is not started: the client plays it once the callback hears EVENT_READY.
     */
    public abstract void prepare(String url, long bookId, int version, String securityKey, PlayEventCallback callback);
    /** Starts the prepared sound. */
    public abstract void play();
    /** Opens the prepared sound again from its start. */
    public abstract void reset();
    public abstract boolean isCanPlay();
    public abstract void openVolume();
    public abstract void closeVolume();
    /**
     * Detaches a callback that was given to prepare.
     */
    public abstract void removeCallback(PlayEventCallback callback);
}
