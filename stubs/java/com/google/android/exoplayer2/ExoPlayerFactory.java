// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlayerFactory (that API level is not served): creates the
// stand-in player, which plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static ExoPlayer newInstance(Renderer[] renderers, DefaultTrackSelector trackSelector) {
        return new MediaPlayerExoPlayer();
    }
}
