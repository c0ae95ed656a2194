// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.TrackGroupArray (that API level is not served): used only as a listener argument type.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
