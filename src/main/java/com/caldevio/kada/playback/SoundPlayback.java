/*
 * Extends the main sound player with looping and a listener typed to this class. setListener wraps
 * the listener so that each callback hands back this instance. prepare with a looping flag stores
 * the flag, and onPrepared applies it before the base class handles the prepared event.
 */
package com.caldevio.kada.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The older tab screen's sound player: a {@link com.caldevio.kada.main.playback.SoundPlayback}
 * that can loop, with its callback names.
 */
public class SoundPlayback extends com.caldevio.kada.main.playback.SoundPlayback {

    public interface Listener {
        void handlePrepared(SoundPlayback playback);

        void handleCompletion(SoundPlayback playback);
    }

    private boolean looping;

    public void setListener(final Listener listener) {
        // A null listener is passed on as null rather than wrapped.
        super.setListener(listener == null ? null : new com.caldevio.kada.main.playback.SoundPlayback.Listener() {
            @Override
            public void handlePrepared(com.caldevio.kada.main.playback.SoundPlayback soundPlayback) {
                listener.handlePrepared(SoundPlayback.this);
            }

            @Override
            public void handleCompletion(com.caldevio.kada.main.playback.SoundPlayback soundPlayback) {
                listener.handleCompletion(SoundPlayback.this);
            }
        });
    }

    public void prepare(Context context, Uri uri, boolean looping) {
        // Set before preparing starts, because onPrepared reads it.
        this.looping = looping;
        prepare(context, uri);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Applied before super.onPrepared, so looping is in place before the base class acts on
        // the prepared player.
        mp.setLooping(looping);
        super.onPrepared(mp);
    }
}
