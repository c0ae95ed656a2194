// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.PlaybackParameters (that API level is not served): used only as a listener argument type.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
