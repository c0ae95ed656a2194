/*
 * Callbacks that carry the audio tag and PlayMode code of the track each event concerns.
 */
package com.caldevio.kada.module.player;

public interface OnPlayListener {
    void onError( String audioTag, int playMode);

    void onPrepared( String audioTag, int playMode);

    void onCompletion( String audioTag, int playMode);

    void onStop( String audioTag, int playMode);
}
