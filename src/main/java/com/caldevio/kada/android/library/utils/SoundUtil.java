/*
 * Plays an asset sound once at half volume on the music stream, and can trigger a vibration. play
 * takes over the descriptor it is given: it closes it when the music volume is zero, right after
 * setDataSource, or after an IOException. A player that was created releases itself when playback
 * completes or when an IOException occurs.
 */
package com.caldevio.kada.android.library.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

/**
 * 声音工具类
 */
public class SoundUtil {
    // 提示音音量
    private static final float BEEP_VOLUME = 0.50f;

    /**
     * 播放提示音效
     */
    public static void play(Context context, final AssetFileDescriptor file) {
        MediaPlayer mediaPlayer = null;
        try {
            AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // When the music stream volume is zero, nothing is played and the descriptor is only
            // closed.
            if (audioService.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // No reference to the player is kept anywhere else, so this listener is
                        // what frees it after normal playback.
                        mediaPlayer.release();
                    }
                });
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // Closed as soon as setDataSource returns, before prepare.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare is synchronous, so it blocks the calling thread until the data is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                if (file != null) {
                    file.close();
                }
            }
        } catch (IOException e) {
            Log.w("SoundUtil", "play failed", e);
            // Null when the IOException came from the silent path, where no player was created.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (file != null) {
                try {
                    // A second IOException from close is swallowed, so play never throws it.
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void playVibator(Context context, long length) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The service can be null, for example on a device without a vibrator. The length is in
        // milliseconds.
        if (vibrator != null) {
            vibrator.vibrate(length);
        }
    }
}
