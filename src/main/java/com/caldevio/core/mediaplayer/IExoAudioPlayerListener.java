/*
 * Callbacks through which a player reports completion, loading, seeking and errors with the track
 * URI.
 */
package com.caldevio.core.mediaplayer;

import android.net.Uri;

public interface IExoAudioPlayerListener {

    void onPlayComplete();

    void onLoadingStart();

    void onLoadingComplete();

    void onSeekComplete();

    void onError(Exception e, Uri trackUri);
}
