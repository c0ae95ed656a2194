// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.trackselection.TrackSelectionArray (that API level is not served): used only as a listener argument type.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
