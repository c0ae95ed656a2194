// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.SeekParameters (that API level is not served): EXACT seeks to the
// requested position instead of the nearest sync point.
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters();
    public static final SeekParameters DEFAULT = new SeekParameters();

    private SeekParameters() {
    }
}
