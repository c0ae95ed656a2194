/*
 * Plays one sound at a time, either an app resource or a file path with a uri, while holding
 * music-stream audio focus. Each play call first releases the previous SoundPlayer and its focus,
 * then requests focus, builds a new SoundPlayer and restarts it once prepared. Natural completion
 * gives the focus back. An optional PlaybackCallback hears when playback starts and ends, and
 * release() extends the base version so it also drops focus.
 */
package com.caldevio.kada.main.controller;

import android.content.Context;
import android.media.AudioManager;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.playback.SoundPlayer;
import com.caldevio.kada.main.utils.AppUtils;

public class AudioFocusPlayer extends BasePlayer {
    private PlaybackCallback callback;
    private AudioManager audioManager;
    public AudioFocusPlayer(){
        super();
        if(audioManager == null){
            // Taken from the application object, so the manager does not depend on any Activity.
            audioManager = (AudioManager) KaDaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
    }
    public void setCallback(PlaybackCallback callback){
        this.callback = callback;
    }
    public void play(int id){
        // Frees the player made by the base constructor or by an earlier play, and abandons its
        // focus, before focus is asked for again. Without this, the old SoundPlayer would be
        // replaced without being released.
        release();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player = new SoundPlayer();
        player.playFromUri(KaDaApplication.getInstance(), AppUtils.getResourceUri(id));
        player.setStateListener(new SoundPlayer.PlayerStateListener() {
            @Override
            public void onPrepared(SoundPlayer player) {
                // Restarts the prepared player, then reports onStarted. The callback is optional
                // and may be null.
                if(player != null){
                    player.restart();
                    if(callback != null){
                        callback.onStarted();
                    }
                }
            }

            @Override
            public void onCompleted(SoundPlayer player) {
                // Focus goes back only on natural completion. Stopping early goes through
                // release(), which abandons it there.
                audioManager.abandonAudioFocus(focusListener);
                if(callback != null){
                    callback.onFinished();
                }
            }
        });
    }
    /**
     * Follows the same flow as play(int), but loads through playFromPath with both the path and
     * the uri.
     */
    public void play(String path, String uri){
        release();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player = new SoundPlayer();
        player.playFromPath(KaDaApplication.getInstance(), path, uri);
        player.setStateListener(new SoundPlayer.PlayerStateListener() {
            @Override
            public void onPrepared(SoundPlayer player) {
                if(player != null){
                    player.restart();
                    if(callback != null){
                        callback.onStarted();
                    }
                }
            }

            @Override
            public void onCompleted(SoundPlayer player) {
                audioManager.abandonAudioFocus(focusListener);
                if(callback != null){
                    callback.onFinished();
                }
            }
        });
    }
    @Override
    public void release(){
        super.release();
        // Guarded because this can run before or without a successful system-service lookup.
        if(audioManager != null){
            audioManager.abandonAudioFocus(focusListener);
        }
    }
    /** 音效获取监听接口 */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int paramInt) {
        }
    };
    /**
     * onStarted fires after the prepared player is restarted, and onFinished fires after
     * completion once focus is abandoned. Neither fires when release() is called.
     */
    public interface PlaybackCallback{
        void onStarted();
        void onFinished();
    }
}
