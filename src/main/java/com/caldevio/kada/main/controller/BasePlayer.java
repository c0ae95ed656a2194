/*
 * Wraps one SoundPlayer, created in the constructor and dropped by release(). play(Uri, listener)
 * loads the uri and installs either the caller's listener or a default one that restarts the
 * player when it is prepared. After release() the field is null, so play does nothing until a
 * subclass assigns a new player.
 */
package com.caldevio.kada.main.controller;

import android.net.Uri;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.playback.SoundPlayer;

public class BasePlayer {
    protected SoundPlayer player;
    public BasePlayer(){
        if(player == null){
            player = new SoundPlayer();
        }
    }
    public void play(Uri uri, SoundPlayer.PlayerStateListener listener){
        if(player != null){
            player.playFromUri(KaDaApplication.getAppContext(), uri);
            // A caller-supplied listener replaces the default, so nothing here restarts the player
            // on prepare in that case.
            if(listener != null){
                player.setStateListener(listener);
            }else{
                player.setStateListener(new SoundPlayer.PlayerStateListener() {
                    @Override
                    public void onPrepared(SoundPlayer player) {
                        BasePlayer.this.player.restart();
                    }
                    @Override
                    public void onCompleted(SoundPlayer player) {
                    }
                });
            }
        }
    }

    public void release(){
        if(player != null){
            player.releasePlayer();
            player = null;
        }
    }

}
