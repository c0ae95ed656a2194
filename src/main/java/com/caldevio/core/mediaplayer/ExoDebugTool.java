/*
 * Keeps the last player passed to reg and lets a caller inject a ParserException into it, running
 * the same onPlayerError path a source failure takes; it does nothing if no player is registered.
 */
package com.caldevio.core.mediaplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;

public class ExoDebugTool {

    private static ExoAudioPlayer sPlayer;

    public static void reg(ExoAudioPlayer player){
        sPlayer = player;
    }

    public static void generateParseErr(){
        ParserException e = new ParserException("假装Searched too many bytes");
        if (sPlayer != null){
            sPlayer.onPlayerError(ExoPlaybackException.createForSource(e));
        }
    }

}
