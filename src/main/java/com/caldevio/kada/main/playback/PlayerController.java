/*
 * Adapts AudioPlayer to the names the dialogs call. setDataSource forwards to load, start forwards
 * to play, and a listener given to setAudioTipListener is wrapped so that AudioPlayer's prepared
 * and completion callbacks reach it with this controller as the player.
 */
package com.caldevio.kada.main.playback;

import android.content.Context;
import android.net.Uri;

/**
 * The dialogs' voice prompt: an {@link AudioPlayer} with their callback names.
 */
public class PlayerController extends AudioPlayer {

    public interface AudioTipListener {
        void onPrepared(PlayerController player);

        void onCompleted(PlayerController player);
    }

    public void setDataSource(Context context, Uri uri) {
        load(context, uri);
    }

    public void start() {
        play();
    }

    public void setAudioTipListener(final AudioTipListener listener) {
        // A null listener is passed on as null rather than wrapped, so inside the wrapper the
        // captured listener is never null.
        setTipListener(listener == null ? null : new AudioPlayer.AudioTipListener() {
            @Override
            public void onPrepared(AudioPlayer player) {
                listener.onPrepared(PlayerController.this);
            }

            @Override
            public void onCompletion(AudioPlayer player) {
                listener.onCompleted(PlayerController.this);
            }
        });
    }
}
